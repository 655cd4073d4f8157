/*
 * Feeds the shell's Pro bar: the Trade tab's label (live floating P&L or balance of the active
 * account, as the trade-tab-label setting asks) and the symbol the Charts tab opens (the last one
 * charted, or the default symbol before any).
 */
package com.brinolix.client.feature.trade.tab

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.feature.trade.data.TradeAccountRepository
import com.brinolix.client.feature.trade.data.TradePreferencesStore
import com.brinolix.client.feature.trade.domain.ProTradeLabel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** State of the Pro bar shown by the shell. */
@HiltViewModel
class ProShellViewModel @Inject constructor(
    accounts: TradeAccountRepository,
    preferences: TradePreferencesStore,
) : ViewModel() {

    /** The Trade tab's figure; null when the label mode is text or no summary has arrived. */
    val tradeLabel: StateFlow<ProTradeLabel?> =
        combine(accounts.live, preferences.tradeTabLabel) { live, mode -> ProTradeLabel.of(live?.account?.summary, mode) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), null)

    /** The symbol the Charts tab opens. */
    val chartSymbol: StateFlow<String> =
        preferences.lastChartSymbol.map { it ?: DEFAULT_CHART_SYMBOL }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), DEFAULT_CHART_SYMBOL)

    private companion object {
        /** Keeps the sources alive across a configuration change. */
        const val STOP_TIMEOUT_MS = 5_000L

        /** Charted before the user has charted anything. */
        const val DEFAULT_CHART_SYMBOL = "EURUSD"
    }
}
