/*
 * Loads or clears trading accounts as the session's signed-in flag changes, suspending for as long
 * as that flow keeps emitting.
 */
package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.data.repository.SessionRepository

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Follows the sign-in state: when it flips in, set LOADING and refresh the account
 * list. When it flips out, clear account state ([clear]).
 *
 * distinctUntilChanged() keeps repeated equal states from triggering again.
 */
internal suspend fun TradeAccountRepository.observeSignIn(sessionRepository: SessionRepository) {
    // collectLatest cancels an unfinished refresh() or clear() when a newer state arrives.
    sessionRepository.isSignedIn.distinctUntilChanged().collectLatest { signedIn ->
        if (signedIn) {
            // Set before refresh so that observers see loading during the fetch.
            _status.value = AccountsStatus.LOADING
            refresh()
        } else {
            clear()
        }
    }
}
