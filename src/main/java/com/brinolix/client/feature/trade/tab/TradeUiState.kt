/*
 * Holds everything the Trade tab renders as one immutable snapshot: sign-in and account-loading
 * status, the selected account and list, pending create or top-up actions, the chosen page and
 * segment, and nested quote and trade sub-states. The defaults describe a signed-out tab.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.core.model.AccountType
import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.feature.trade.data.AccountsStatus
import com.brinolix.client.feature.trade.data.RiskAlert

/** UI model for the Trade tab. */
data class TradeUiState(
    val signedIn: Boolean = false,
    val accountsStatus: AccountsStatus = AccountsStatus.SIGNED_OUT,
    val account: TradingAccountDto? = null,
    val accounts: List<TradingAccountDto> = emptyList(),

    val riskAlert: RiskAlert? = null,
    val creatingAccount: AccountType? = null,
    val toppingUp: Boolean = false,
    val oneTapVolume: String? = null,

    val page: TradePage = TradePage.PRO_QUOTES,
    val segment: TradeSegment = TradeSegment.QUOTES,

    val quotes: QuotesUiState = QuotesUiState(),
    val trades: TradesUiState = TradesUiState(),
) {
    /**
     * Read from the selected account on each access rather than stored, so it cannot drift from
     * account; with no account it returns an empty string instead of null.
     */
    val currency: String get() = account?.currency ?: ""
}
