/*
 * Persists the trade screen's preferences in a single Preferences DataStore and exposes each one
 * as a Flow. Every flow maps the whole preferences snapshot to one value, so an edit to any key
 * re-runs every mapping. Most flows add distinctUntilChanged to drop repeats. Enum settings are
 * stored by constant name and read back by matching that name, with a default when the key is
 * absent or matches no constant. Each suspend setter writes one key through edit, and collectors
 * then see the new value through the matching flow.
 */
package com.brinolix.client.feature.trade.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.brinolix.client.core.model.ChartType
import com.brinolix.client.core.model.Timeframe
import com.brinolix.client.feature.trade.domain.OpenTradesSort
import com.brinolix.client.feature.trade.domain.QuoteViewMode
import com.brinolix.client.feature.trade.domain.TradeTabLabelMode
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Scoped as a singleton, so all injection sites share one instance over the same DataStore.
 */
@Singleton
class TradePreferencesStore @Inject constructor(
    @TradePreferences private val dataStore: DataStore<Preferences>,
) {
    /**
     * These key names identify the saved values; renaming one leaves earlier saved values unread,
     * and the flows fall back to their defaults.
     */
    internal companion object {
        val SELECTED_ACCOUNT = stringPreferencesKey("selected_account_id")
        val CHART_TIMEFRAME = stringPreferencesKey("chart_timeframe")
        val CHART_TYPE = stringPreferencesKey("chart_type")
        val OPEN_TRADES_SORT = stringPreferencesKey("open_trades_sort")
        val QUOTE_VIEW_MODE = stringPreferencesKey("quote_view_mode")
        val LAST_CHART_SYMBOL = stringPreferencesKey("last_chart_symbol")
        val CHART_TRADE_CONFIRMATION = booleanPreferencesKey("chart_trade_confirmation")
        val CHART_CONFIRM_OFF_ACK = booleanPreferencesKey("chart_confirm_off_ack")
        val TRADE_TAB_LABEL = stringPreferencesKey("trade_tab_label")
    }

    /**
     * Emits null until setSelectedAccountId has run once; no method here removes the key.
     */
    val selectedAccountId: Flow<String?> = dataStore.data.map { it[SELECTED_ACCOUNT] }.distinctUntilChanged()

    /**
     * Without distinctUntilChanged, this re-emits the same timeframe whenever any other key
     * changes. For example, a stored "XYZ" matching no Timeframe name yields M1.
     */
    val chartTimeframe: Flow<Timeframe> = dataStore.data.map { prefs ->
        prefs[CHART_TIMEFRAME]?.let { name ->
            Timeframe.values().find { it.name == name }
        } ?: Timeframe.M1
    }

    /**
     * Like chartTimeframe, this flow has no distinctUntilChanged, so it repeats its value on
     * unrelated edits.
     */
    val chartType: Flow<ChartType> = dataStore.data.map { prefs ->
        prefs[CHART_TYPE]?.let { name ->
            ChartType.values().find { it.name == name }
        } ?: ChartType.LINE
    }

    val openTradesSort: Flow<OpenTradesSort> = dataStore.data.map { prefs ->
        prefs[OPEN_TRADES_SORT]?.let { name ->
            OpenTradesSort.values().find { it.name == name }
        } ?: OpenTradesSort.OPEN_TIME
    }.distinctUntilChanged()

    val quoteViewMode: Flow<QuoteViewMode> = dataStore.data.map { prefs ->
        prefs[QUOTE_VIEW_MODE]?.let { name ->
            QuoteViewMode.values().find { it.name == name }
        } ?: QuoteViewMode.ADVANCED
    }.distinctUntilChanged()

    val lastChartSymbol: Flow<String?> = dataStore.data.map { it[LAST_CHART_SYMBOL] }.distinctUntilChanged()

    /**
     * A missing key reads as true, so confirmation stays on until it is explicitly turned off.
     */
    val chartTradeConfirmation: Flow<Boolean> = dataStore.data
        .map { prefs -> prefs[CHART_TRADE_CONFIRMATION] ?: true }
        .distinctUntilChanged()

    val tradeTabLabel: Flow<TradeTabLabelMode> = dataStore.data
        .map { prefs ->
            prefs[TRADE_TAB_LABEL]?.let { name ->
                TradeTabLabelMode.values().find { it.name == name }
            } ?: TradeTabLabelMode.PNL
        }
        .distinctUntilChanged()

    /** True once turning off chart trade confirmation has been acknowledged. */
    val chartConfirmOffAcknowledged: Flow<Boolean> = dataStore.data
        .map { prefs -> prefs[CHART_CONFIRM_OFF_ACK] ?: false }
        .distinctUntilChanged()

    /**
     * Only ever writes true, so once set, chartConfirmOffAcknowledged stays true.
     */
    suspend fun acknowledgeChartConfirmOff() {
        dataStore.edit { it[CHART_CONFIRM_OFF_ACK] = true }
    }

    suspend fun setChartTradeConfirmation(on: Boolean) {
        dataStore.edit { it[CHART_TRADE_CONFIRMATION] = on }
    }

    /**
     * The name written here must equal a TradeTabLabelMode constant name for tradeTabLabel to read
     * it back instead of PNL.
     */
    suspend fun setTradeTabLabel(mode: TradeTabLabelMode) {
        dataStore.edit { it[TRADE_TAB_LABEL] = mode.name }
    }

    suspend fun setOpenTradesSort(sort: OpenTradesSort) {
        dataStore.edit { it[OPEN_TRADES_SORT] = sort.name }
    }

    suspend fun setQuoteViewMode(mode: QuoteViewMode) {
        dataStore.edit { it[QUOTE_VIEW_MODE] = mode.name }
    }

    suspend fun setLastChartSymbol(symbol: String) {
        dataStore.edit { it[LAST_CHART_SYMBOL] = symbol }
    }

    /** Stores the selected account id; null removes the key. */
    suspend fun setSelectedAccountId(accountId: String?) {
        dataStore.edit(SelectedAccountIdEdit(accountId))
    }

    suspend fun setChartTimeframe(timeframe: Timeframe) {
        dataStore.edit { it[CHART_TIMEFRAME] = timeframe.name }
    }

    suspend fun setChartType(type: ChartType) {
        dataStore.edit { it[CHART_TYPE] = type.name }
    }
}
