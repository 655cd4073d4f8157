/*
 * Backs a terminal settings screen by merging server-held client settings, local trade
 * preferences, device preferences, the live account's default order size, and an error and sign-in
 * pair into one UI state. Setters either write straight to a local store, or go through update,
 * which sends a one-field request to the settings repository along with an optimistic change to
 * its cached settings. Chart type, theme and colour scheme do both, but reach the server only once
 * settings are loaded. Server failures land in the error flow, which feeds uiState until
 * dismissError or the next update clears it.
 */
package com.brinolix.client.feature.trade.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brinolix.client.core.chart.CandleColors
import com.brinolix.client.core.chart.GridStyle
import com.brinolix.client.core.chart.withGrid
import com.brinolix.client.core.data.preferences.AppPreferencesStore
import com.brinolix.client.core.data.preferences.VibrationMode
import com.brinolix.client.core.data.repository.ClientSettingsRepository
import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.core.model.ChartColorScheme
import com.brinolix.client.core.model.ChartType
import com.brinolix.client.core.model.ClientSettingsDto
import com.brinolix.client.core.model.Patch
import com.brinolix.client.core.model.SupportedLanguage
import com.brinolix.client.core.model.ThemeMode
import com.brinolix.client.core.model.UpdateClientSettingsRequest
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.trade.data.TradeAccountRepository
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.data.TradePreferencesStore
import com.brinolix.client.feature.trade.domain.OwnTradeSize
import com.brinolix.client.feature.trade.domain.QuoteViewMode
import com.brinolix.client.feature.trade.domain.TradeSize
import com.brinolix.client.feature.trade.domain.TradeTabLabelMode
import com.brinolix.client.feature.trade.instrument.chart.ChartViewStore

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class TerminalSettingsViewModel @Inject constructor(
    private val clientSettings: ClientSettingsRepository,
    private val appPreferences: AppPreferencesStore,
    private val preferences: TradePreferencesStore,
    private val chartViews: ChartViewStore,
    accounts: TradeAccountRepository,
    private val sessionRepository: SessionRepository,
) : ViewModel() {

    /**
     * Last failure from the server path; update resets it to null before each attempt, so only the
     * latest request's outcome is shown.
     */
    private val error = MutableStateFlow<TradeError?>(null)

    /**
     * The lambda passes acknowledged third to LocalTradePrefs although it is the fifth source, so
     * the named parameters, not the source order, decide the mapping.
     */
    private val local = combine(
        preferences.quoteViewMode,
        preferences.chartTradeConfirmation,
        preferences.tradeTabLabel,
        preferences.chartType,
        preferences.chartConfirmOffAcknowledged,
    ) { mode: QuoteViewMode, confirmation: Boolean, tabLabel: TradeTabLabelMode,
        type: ChartType, acknowledged: Boolean ->
        LocalTradePrefs(mode, confirmation, acknowledged, tabLabel, type)
    }

    /**
     * Like every combine here, this emits only after all four sources have emitted at least once.
     */
    private val device = combine(
        appPreferences.appearance,
        chartViews.proSettings,
        appPreferences.vibration,
        appPreferences.lockWhenHidden,
    ) { appearance, view, vibration, lockWhenHidden ->
        DevicePrefs(appearance, view, vibration, lockWhenHidden)
    }

    /** The live account's default order size. */
    private val accountDefault = accounts.live.map { live ->
        TradeSize.effectiveDefault(live?.account, OwnTradeSize.NotSet)
    }.distinctUntilChanged()

    /**
     * The outer combine already takes five flows, so error and sign-in state are paired in a
     * nested combine and destructured in the lambda. The default TerminalSettingsUiState is shown
     * until every source has emitted.
     */
    val uiState: StateFlow<TerminalSettingsUiState> = combine(
        clientSettings.settings,
        local,
        device,
        accountDefault,
        combine(error, sessionRepository.isSignedIn) { a, b -> a to b },
    ) { server, localPrefs, devicePrefs, accountDefault, (error, signedIn) ->
        TerminalSettingsUiState(
            settings = TerminalSettingsRules.of(server, localPrefs, devicePrefs, accountDefault),
            error = error,
            signedIn = signedIn,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), TerminalSettingsUiState())

    init {
        // Sign-in is read once through first(), so signing in later does not trigger a refresh
        // from here.
        viewModelScope.launch {
            // Server settings are only fetched when signed in.
            if (sessionRepository.isSignedIn.first()) clientSettings.refresh()
        }
    }

    fun setAdvancedQuotes(on: Boolean) {
        // TerminalSettingsRules maps the switch to a QuoteViewMode, and only the local trade
        // preferences change.
        viewModelScope.launch { preferences.setQuoteViewMode(TerminalSettingsRules.quoteViewMode(on)) }
    }

    /**
     * As with the other server-backed setters, the request names one field and the lambda applies
     * the same change to the cached settings. When nothing is loaded, update returns and the call
     * has no effect.
     */
    fun setOrderSounds(on: Boolean) = update(UpdateClientSettingsRequest(soundsEnabled = on)) { it.copy(soundsEnabled = on) }

    fun setOneTapTrading(on: Boolean) = update(UpdateClientSettingsRequest(oneTapTrading = on)) { it.copy(oneTapTrading = on) }

    fun setQuickClosing(on: Boolean) = update(UpdateClientSettingsRequest(quickClosing = on)) { it.copy(quickClosing = on) }

    fun setChartTradeConfirmation(on: Boolean) {
        viewModelScope.launch { preferences.setChartTradeConfirmation(on) }
    }

    /** The re-acknowledgement prompt's confirm: remember it, then switch off. */
    fun confirmChartTradeConfirmationOff() {
        // Runs in one coroutine, so the acknowledgement is stored before confirmation is switched
        // off.
        viewModelScope.launch {
            preferences.acknowledgeChartConfirmOff()
            preferences.setChartTradeConfirmation(false)
        }
    }

    /**
     * Passes the text unchanged, without parsing or validating it.
     */
    fun setDefaultVolume(lots: String) = update(UpdateClientSettingsRequest(defaultVolume = Patch.Set(lots))) {
        it.copy(defaultVolume = lots)
    }

    /**
     * Sends Patch.Set(null) and clears the cached value to match.
     */
    fun resetDefaultVolume() = update(UpdateClientSettingsRequest(defaultVolume = Patch.Set(null))) {
        it.copy(defaultVolume = null)
    }

    fun setChartType(type: ChartType) {
        // The local write always happens, so the choice holds on the device when signed out or
        // before server settings load.
        viewModelScope.launch { preferences.setChartType(type) }
        // Reads the cached value at call time, so a change made before loading finishes is never
        // sent to the server.
        if (clientSettings.settings.value != null) {
            update(UpdateClientSettingsRequest(chartType = type)) { it.copy(chartType = type) }
        }
    }

    fun setShowVolume(on: Boolean) {
        // TerminalSettingsRules converts the switch into the chart view's volume mode.
        viewModelScope.launch { chartViews.updatePro { it.copy(volume = TerminalSettingsRules.volumeMode(on)) } }
    }

    fun setShowEconomicEvents(on: Boolean) {
        viewModelScope.launch { chartViews.updatePro { it.copy(economicEvents = on) } }
    }

    fun setShowTradeHistory(on: Boolean) {
        viewModelScope.launch { chartViews.updatePro { it.copy(tradeHistory = on) } }
    }

    fun setShowTradeLevels(on: Boolean) {
        viewModelScope.launch {
            // The switch is inverted because the display stores tradingHidden. For example, on =
            // true writes tradingHidden = false.
            chartViews.updatePro { it.copy(display = it.display.copy(tradingHidden = !on)) }
        }
    }

    fun setGrid(mode: GridStyle) {
        // withGrid derives the new display from the current one and the chosen style.
        viewModelScope.launch { chartViews.updatePro { it.copy(display = it.display.withGrid(mode)) } }
    }

    fun setCandleColors(colors: CandleColors) {
        viewModelScope.launch { chartViews.updatePro { it.copy(display = it.display.copy(candleColors = colors)) } }
    }

    fun setShowPendingOrders(on: Boolean) = update(UpdateClientSettingsRequest(showPendingOrdersOnChart = on)) {
        it.copy(showPendingOrdersOnChart = on)
    }

    fun setShowPriceAlerts(on: Boolean) = update(UpdateClientSettingsRequest(showPriceAlertsOnChart = on)) {
        it.copy(showPriceAlertsOnChart = on)
    }

    fun setTheme(mode: ThemeMode) {
        // Follows the same local-then-server pattern as setChartType.
        viewModelScope.launch { appPreferences.setThemeMode(mode) }
        if (clientSettings.settings.value != null) {
            update(UpdateClientSettingsRequest(theme = mode)) { it.copy(theme = mode) }
        }
    }

    fun setColorScheme(scheme: ChartColorScheme) {
        // Uses the same pattern: the device preference is always set, and the server copy only
        // when settings are loaded.
        viewModelScope.launch { appPreferences.setChartColorScheme(scheme) }
        if (clientSettings.settings.value != null) {
            update(UpdateClientSettingsRequest(chartColorScheme = scheme)) { it.copy(chartColorScheme = scheme) }
        }
    }

    fun setLanguage(language: SupportedLanguage) = update(UpdateClientSettingsRequest(language = language)) {
        it.copy(language = language)
    }

    fun setTradeTabLabel(mode: TradeTabLabelMode) {
        viewModelScope.launch { preferences.setTradeTabLabel(mode) }
    }

    fun setPureBlack(on: Boolean) {
        // The remaining setters write device preferences only and never reach the server or the
        // error flow.
        viewModelScope.launch { appPreferences.setPureBlack(on) }
    }

    fun setKeepScreenOn(on: Boolean) {
        viewModelScope.launch { appPreferences.setKeepScreenOn(on) }
    }

    fun setVibration(mode: VibrationMode) {
        viewModelScope.launch { appPreferences.setVibration(mode) }
    }

    fun setLockWhenHidden(on: Boolean) {
        viewModelScope.launch { appPreferences.setLockWhenHidden(on) }
    }

    fun dismissError() {
        error.value = null
    }

    /** Sends the change to the server with an optimistic local update; a failure is surfaced as [error]. */
    private fun update(request: UpdateClientSettingsRequest, optimistic: (ClientSettingsDto) -> ClientSettingsDto) {
        // Guards every server-backed setter, because the optimistic lambda needs a loaded DTO to
        // copy from.
        if (clientSettings.settings.value == null) return // nothing loaded, nothing to patch against
        error.value = null
        viewModelScope.launch {
            // The repository receives both the request and the optimistic transform.
            val result = clientSettings.update(request, optimistic)
            // Only a Failure sets the error, so success leaves it at the null set above.
            if (result is ApiResult.Failure) error.value = TradeError.of(result)
        }
    }

    private companion object {
        /**
         * Keeps upstream collection alive for 5,000 ms after the last subscriber leaves, so a
         * short unsubscribe such as a configuration change does not restart every source.
         */
        const val STOP_TIMEOUT_MS = 5_000L
    }
}
