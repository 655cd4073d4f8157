/*
 * Both helpers delegate to TradeAccountRepository.pickActive, so all callers get the same account
 * choice.
 */
package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.model.TradingAccountDto

/**
 * The active account picked from [list] for [selectedAccountId], or null if none.
 */
internal fun activeAccount(
    list: List<TradingAccountDto>,
    selectedAccountId: String?,
): TradingAccountDto? = TradeAccountRepository.pickActive(list, selectedAccountId)

/**
 * Null when pickActive picks no account.
 */
internal fun activeAccountId(
    list: List<TradingAccountDto>,
    selectedAccountId: String?,
): String? = activeAccount(list, selectedAccountId)?.id
