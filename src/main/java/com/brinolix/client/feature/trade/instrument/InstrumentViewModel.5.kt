/*
 * Drives the trading screen for one instrument: lot sizing, one-tap buy and sell with two
 * confirmation steps, pending and new orders, chart indicators, and the drawings layer. A tap
 * reads the current page state and chosen lots, asks the tap handler for an outcome, and turns it
 * into a margin-risk or above-default question, a ticket, or a one-off event. Confirming a
 * question clears it and repeats the tap with that risk accepted. Drawings load once and stay
 * linked both ways to the shared chart layout and the show-drawings preference until the ViewModel
 * is cleared.
 */
package com.brinolix.client.feature.trade.instrument

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.chart.drawing.DrawingController
import com.brinolix.client.core.chartmath.indicators.IndicatorConfig
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.trade.data.ChartDrawingStore
import com.brinolix.client.feature.trade.data.ChartLayoutRepository
import com.brinolix.client.feature.trade.data.ChartLayoutRules
import com.brinolix.client.feature.trade.data.FavoritesRepository
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.data.TradingSettingsRepository
import com.brinolix.client.feature.trade.domain.NewOrderType
import com.brinolix.client.feature.trade.instrument.chart.ChartViewStore
import com.brinolix.client.feature.trade.order.TradeEvent
import com.brinolix.client.feature.trade.order.TradeSource
import com.brinolix.client.feature.trade.order.TradeTapHandler
import com.brinolix.client.feature.trade.order.TradeTapOutcome
import com.brinolix.client.feature.trade.order.toEvent
import com.brinolix.client.feature.trade.ui.TradeMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.math.BigDecimal

/**
 * The layout and drawing stores are internal rather than private, so code in this module can reach
 * them directly.
 */
class InstrumentViewModel(
    private val favorites: FavoritesRepository,
    private val settings: TradingSettingsRepository,
    private val tapHandler: TradeTapHandler,
    private val chartViews: ChartViewStore,
    internal val layouts: ChartLayoutRepository,
    internal val drawingStore: ChartDrawingStore,
    instrument: Instrument,
) : ViewModel() {

    val symbol: String = instrument.symbol

    /**
     * Stays non-null after the first call, so the drawings document is loaded at most once per
     * ViewModel, even if that load fails.
     */
    private var drawingsJob: Job? = null

    /** The drawing controller, loaded once by [loadDrawings]; null until then. */
    private val _drawings = MutableStateFlow<DrawingController?>(null)
    val drawings: StateFlow<DrawingController?> = _drawings.asStateFlow()

    /**
     * Set once the user confirms an above-default volume; kept in memory
     * for this ViewModel only.
     */
    private var aboveDefaultConfirmed = false

    val lots: StateFlow<BigDecimal>

    /**
     * Non-null while an above-default volume question is open; confirm and cancel both clear it.
     */
    private val _aboveDefaultAsk = MutableStateFlow<AboveDefaultAsk?>(null)
    val aboveDefaultAsk: StateFlow<AboveDefaultAsk?> = _aboveDefaultAsk.asStateFlow()

    /**
     * Non-null while a margin-risk question is open; confirm and cancel both clear it.
     */
    private val _marginRiskAsk = MutableStateFlow<MarginRiskAsk?>(null)
    val marginRiskAsk: StateFlow<MarginRiskAsk?> = _marginRiskAsk.asStateFlow()

    /** Toggles this symbol's favorite; signed-out users are sent to sign in. */
    fun toggleFavorite() {
        viewModelScope.launch {
            // Sign-in is checked against the page state as it stands when the coroutine runs.
            if (!pageState.value.signedIn) {
                _events.send(TradeEvent.SignIn)
                return@launch
            }
            val result = favorites.toggle(symbol)
            // Only a failure produces a message; a successful toggle sends no event.
            if (result is ApiResult.Failure) {
                _events.send(
                    TradeEvent.Message(
                        TradeMessage.Failed(TradeError.of(result)),
                    ),
                )
            }
        }
    }

    fun setLots(lots: BigDecimal) {
        // Stored as given; the volume rules are applied only when it is read through
        // LotCard.state.
        chosenLots.value = lots
    }

    /** Steps the lot size by [direction] within the volume rules. */
    fun stepLots(direction: Int) {
        val page = pageState.value
        // Without volume rules, stepping does nothing.
        val rules = page.volumeRules ?: return
        // Steps from the lots the card resolves, not the raw chosen value, so the step starts from
        // what the card shows.
        val card = LotCard.state(chosenLots.value, page.defaultVolume, rules)
        chosenLots.value = LotCard.step(card.lots, direction, rules)
    }

    /** One-tap BUY/SELL at the card's lots. */
    fun trade(side: OrderSide) {
        trade(side, confirmedMarginVolume = null)
    }

    /**
     * Confirm margin-risk trade: retries the tap with the margin risk
     * accepted, as long as the lots still equal the asked volume.
     */
    fun confirmMarginRisk() {
        val ask = _marginRiskAsk.value ?: return
        // Cleared before the retry, so a second confirm call returns early instead of trading
        // twice.
        _marginRiskAsk.value = null
        trade(ask.side, ask.volume)
    }

    fun cancelMarginRisk() {
        _marginRiskAsk.value = null
    }

    private fun trade(side: OrderSide, confirmedMarginVolume: String?) {
        val page = pageState.value
        // Page and card are read before launching, so the tap uses the values at the moment of the
        // tap.
        val card = LotCard.state(chosenLots.value, page.defaultVolume, page.volumeRules)
        viewModelScope.launch {
            val outcome = tapHandler.onTap(
                symbol = symbol,
                side = side,
                source = TradeSource.INSTRUMENT,
                volume = card.lots,
                aboveDefaultConfirmed = aboveDefaultConfirmed,
                marginRiskConfirmed = confirmedMarginVolume?.toBigDecimalOrNull()
                    ?.compareTo(card.lots) == 0,
            )
            when (outcome) {
                is TradeTapOutcome.ConfirmMarginRisk -> _marginRiskAsk.value =
                    MarginRiskAsk(side, outcome.volume, outcome.warnings, outcome.preview)
                is TradeTapOutcome.ConfirmAboveDefault ->
                    _aboveDefaultAsk.value =
                        AboveDefaultAsk(side, outcome.volume, outcome.defaultVolume)
                is TradeTapOutcome.OpenTicket ->
                    _events.send(TradeEvent.OpenTicket(outcome.request.copy(text = card.text)))
                else -> outcome.toEvent()?.let { _events.send(it) }
            }
        }
    }

    /** Starts a pending order of [type] at [price] for this instrument. */
    fun pendingOrderAt(type: NewOrderType, price: String) {
        // The page is captured before the coroutine starts, so the order uses the state from the
        // moment of the call.
        val page = pageState.value
        viewModelScope.launch {
            pendingOrderAtBody(page, type, price)
        }
    }

    /** Starts a new order for this instrument from the current page state. */
    fun newOrder() {
        val page = pageState.value
        viewModelScope.launch {
            newOrderBody(page)
        }
    }

    /**
     * Returns the repository's result right away, so the caller can react to a rejected add.
     */
    fun addIndicator(type: String): ChartLayoutRules.AddResult = layouts.addIndicator(type)

    fun updateIndicator(config: IndicatorConfig) {
        layouts.update { ChartLayoutRules.replace(it, config) }
    }

    fun removeIndicator(id: String) {
        layouts.update { ChartLayoutRules.remove(it, id) }
    }

    /** Open the drawings panel: load the saved document once. */
    fun loadDrawings() {
        if (drawingsJob != null) return
        drawingsJob = viewModelScope.launch {
            val document = drawingStore.load(symbol)
            // The lambda gives the controller the current wall-clock time in milliseconds.
            val controller = DrawingController(document) { System.currentTimeMillis() }
            controller.setMagnet(layouts.layout.value.magnet)
            // Initial visibility follows the persisted view preference.
            controller.setHiddenAll(!chartView.first().showDrawings)
            _drawings.value = controller
            // Mirror the controller's layers into the shared layout.
            launch { controller.layers.collect { layouts.update(DrawingSync.fromLayers(it)) } }
            // The layout's magnet setting drives the controller's snap.
            launch { layouts.layout.map { it.magnet }.distinctUntilChanged().collect { controller.setMagnet(it) } }
            // The show-drawings setting hides or shows all drawings.
            launch { chartView.map { it.showDrawings }.distinctUntilChanged().collect { controller.setHiddenAll(!it) } }
            // Persist each edited document.
            controller.edits.collect { drawingStore.saveLater(symbol, it) }
        }
    }

    /** The show-drawings toggle. */
    fun setShowDrawings(on: Boolean) {
        // The current chart view is read before launching and passed to the store's update.
        val pro = proChartView.value
        viewModelScope.launch {
            // Returns the same instance when the flag already matches, so that case changes
            // nothing.
            chartViews.update(pro) { if (it.showDrawings == on) it else it.copy(showDrawings = on) }
        }
    }

    /** Saves the current drawings when the ViewModel is cleared. */
    override fun onCleared() {
        // Queues a save of the controller's final document; nothing happens if the drawings were
        // never loaded.
        _drawings.value?.let { drawingStore.saveLater(symbol, it.document()) }
        super.onCleared()
    }

    fun confirmAboveDefault() {
        val ask = _aboveDefaultAsk.value ?: return
        _aboveDefaultAsk.value = null
        // Stays true for the rest of this ViewModel's life, so later taps skip the above-default
        // question.
        aboveDefaultConfirmed = true
        // Retries with the currently chosen lots, not the volume stored in the question.
        trade(ask.side)
    }

    fun cancelAboveDefault() {
        _aboveDefaultAsk.value = null
    }

}
