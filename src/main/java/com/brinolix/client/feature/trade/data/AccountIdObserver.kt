/*
 * Keeps live account detail in step with the selected account id.
 */
package com.brinolix.client.feature.trade.data

/**
 * Follows the active account id: when it goes null, blanks the detail ([_live]);
 * when it's set, starts following ([follow]).
 */
internal suspend fun TradeAccountRepository.onAccountIdChanged(accountId: String?) {
    if (accountId == null) {
        _live.value = null
    } else {
        follow(accountId)
    }
}
