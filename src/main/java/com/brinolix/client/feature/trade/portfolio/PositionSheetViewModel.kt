/*
 * This view model drives a sheet for one open position. It edits stop-loss, take-profit and
 * trailing levels, chooses a close volume, and sends modify, close and close-by requests. start
 * seeds the UI state from the live account snapshot and launches observe, which keeps the
 * position, the opposite positions and the quote current and loads the instrument rules once.
 * Every user edit goes through mutate, which reruns revalidate on the result. Action coroutines
 * write back only through updateSheet, so a late result cannot touch a sheet that now shows
 * another position. Results leave through the buffered outcomes channel, tagged with the position
 * id they belong to.
 */
package com.brinolix.client.feature.trade.portfolio

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.ModifyPositionRequest
import com.brinolix.client.core.model.Patch
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.trade.data.MarketDataRepository
import com.brinolix.client.feature.trade.data.QuoteRepository
import com.brinolix.client.feature.trade.data.TradeAccountRepository
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.data.TradingRepository
import com.brinolix.client.feature.trade.data.TradingSettingsRepository
import com.brinolix.client.feature.trade.domain.InstrumentRules
import com.brinolix.client.feature.trade.domain.LevelInput
import com.brinolix.client.feature.trade.domain.MarketPrices
import com.brinolix.client.feature.trade.domain.OrderValidation
import com.brinolix.client.feature.trade.domain.StopsRules
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import com.brinolix.client.feature.trade.domain.toPriceString
import com.brinolix.client.feature.trade.ui.SheetOutcome
import com.brinolix.client.feature.trade.ui.TradeMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The only mutable state is _state, session and the two idempotency keys; start resets all of them
 * when the position changes.
 */
@HiltViewModel
class PositionSheetViewModel @Inject constructor(
    private val accounts: TradeAccountRepository,
    private val quotes: QuoteRepository,
    private val marketData: MarketDataRepository,
    private val trading: TradingRepository,
    private val settings: TradingSettingsRepository,
) : ViewModel() {

    /**
     * start replaces this wholesale without revalidate, so the stop and close-volume checks are
     * only recomputed on the next mutate, such as the one observe makes after the instrument
     * loads.
     */
    private val _state = MutableStateFlow(PositionSheetUiState())
    val state: StateFlow<PositionSheetUiState> = _state.asStateFlow()

    /** Action results, buffered until collected. */
    private val _outcomes = Channel<SheetOutcome>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each outcome to a single collector, and the buffer lets finish and fail
     * send while nobody is collecting.
     */
    val outcomes: Flow<SheetOutcome> = _outcomes.receiveAsFlow()

    /** The job observing the shown position, if any. */
    private var session: Job? = null

    /**
     * Idempotency key of the close request. It is kept after a network
     * failure, so a retry reuses it; otherwise it is cleared once answered.
     */
    private var closeKey: String? = null

    /** The counter-position key travels with the position it was minted for. */
    private var closeByKey: Pair<String, String>? = null

    /**
     * Starts (or, if already showing this position, keeps) a session for
     * [positionId].
     */
    fun start(positionId: String) {
        val current = _state.value
        // Reopening the same position while its session is live keeps the current edits,
        // confirmations and keys.
        if (current.positionId == positionId && session?.isActive == true) return
        session?.cancel()
        // The keys belong to requests for the previous position and must not be reused for this
        // one.
        closeKey = null
        closeByKey = null

        val live = accounts.live.value
        // The position is looked up once here; if it is not in the live list, the sheet is marked
        // gone and no session starts.
        val position = live?.positions?.firstOrNull { it.id == positionId }
        _state.value = PositionSheetUiState(
            positionId = positionId,
            position = position,
            currency = accounts.live.value?.account?.currency.orEmpty(),
            quote = position?.let { quotes.quotes.value[it.symbol] },
            opposite = position?.let { oppositeOf(it, accounts.live.value?.positions.orEmpty()) }.orEmpty(),
            quickClosing = settings.current().quickClosing,
        )
        if (position == null) {
            _state.update { it.copy(closedMeanwhile = true) }
            return
        }
        // Cancelling this job also cancels the quote and account collectors, because observe
        // launches them inside its own coroutineScope.
        session = viewModelScope.launch { observe(position) }
    }

    fun stop() {
        // Only observation stops; state and keys stay, and action coroutines already running on
        // viewModelScope still finish, with fail then emitting their errors as outcomes.
        session?.cancel()
        session = null
    }

    // Stop-loss / take-profit ------------------------------------------------

    fun setStopLossEnabled(enabled: Boolean) = editLevels { sl, tp -> toggle(sl, enabled, isStopLoss = true) to tp }
    fun setTakeProfitEnabled(enabled: Boolean) = editLevels { sl, tp -> sl to toggle(tp, enabled, isStopLoss = false) }

    fun setStopLoss(text: String) = editLevels { sl, tp -> sl.copy(text = numeric(text)) to tp }
    fun setTakeProfit(text: String) = editLevels { sl, tp -> sl to tp.copy(text = numeric(text)) }

    /**
     * Only the sign of direction matters here: positive moves one pip up, and anything else moves
     * one pip down.
     */
    fun stepStopLoss(direction: Int) = editLevels { sl, tp -> sl.copy(text = step(sl.text, direction)) to tp }
    fun stepTakeProfit(direction: Int) = editLevels { sl, tp -> sl to tp.copy(text = step(tp.text, direction)) }

    // Trailing stop ----------------------------------------------------------

    /** Turning trailing on with an empty field fills in a default distance. */
    fun setTrailingEnabled(enabled: Boolean) = mutate { state ->
        val text = state.trailing.text.ifBlank { maxOf(DEFAULT_TRAILING_POINTS, state.minTrailingPoints).toString() }
        state.copy(trailing = LevelInput(enabled, if (enabled) text else state.trailing.text), error = null)
    }

    /**
     * Keeps only digits, at most six, so "1a23" becomes "123".
     */
    fun setTrailing(text: String) = mutate { state ->
        state.copy(
            trailing = state.trailing.copy(text = text.filter(Char::isDigit).take(MAX_TRAILING_DIGITS)),
            error = null,
        )
    }

    fun stepTrailing(direction: Int) = mutate { state ->
        val current = state.trailing.text.toIntOrNull() ?: state.minTrailingPoints
        // Unlike the price steppers, the magnitude of direction counts. For example, "45" with
        // minimum 30 and direction -1 gives 35, while direction -2 gives 25, which is clamped up
        // to 30.
        val next = (current + direction * TRAILING_STEP).coerceIn(state.minTrailingPoints, 100_000)
        state.copy(trailing = state.trailing.copy(text = next.toString()), error = null)
    }

    // Close-volume -----------------------------------------------------------

    fun setCloseVolume(text: String) {
        // A new volume makes a different request, so the next close mints a fresh key; pending
        // confirmations are cleared so the user confirms again.
        closeKey = null
        mutate {
            it.copy(
                closeVolumeText = numeric(text),
                confirmingClose = false,
                confirmingCloseBy = null,
            )
        }
    }

    fun stepCloseVolume(direction: Int) {
        val state = _state.value
        val rules = state.rules ?: return
        val position = state.position ?: return
        val open = position.volume?.toDecimalOrNull() ?: return
        // This is a no-op without rules, a position or a parseable open volume; the stepped value
        // is capped at the open volume.
        val next = rules.volume.step(state.closeVolumeText.toDecimalOrNull(), direction).min(open)
        setCloseVolume(rules.volume.format(next))
    }

    /** Sets the close volume to the whole position. */
    fun closeAll() {
        val state = _state.value
        val rules = state.rules ?: return
        val open = state.position?.volume?.toDecimalOrNull() ?: return
        setCloseVolume(rules.volume.format(open))
    }

    // Actions ----------------------------------------------------------------

    /** Saves the edited levels. */
    fun save() {
        val state = _state.value
        // canSave is computed inside the UI state; a press while it is false does nothing.
        if (!state.canSave) return
        val position = state.position ?: return
        val accountId = position.accountId
        val updates = ModifyPositionRequest(
            stopLoss = levelPatch(position.stopLoss, state.stopLoss, state.digits),
            takeProfit = levelPatch(position.takeProfit, state.takeProfit, state.digits),
            // Trailing is sent only when it changed.
            trailingStopPoints = if (state.trailingChanged) {
                Patch.Set(state.trailingPoints)
            } else {
                Patch.Keep
            },
        )
        viewModelScope.launch {
            // The saving flag is set and cleared through updateSheet, so switching positions
            // mid-request leaves the new sheet untouched, while finish and fail are still tagged
            // with the original id.
            updateSheet(position.id) { it.copy(saving = true, error = null) }
            val result = trading.modifyPosition(accountId, position.id, updates)
            updateSheet(position.id) { it.copy(saving = false) }
            when (result) {
                is ApiResult.Success -> finish(position.id, TradeMessage.PositionModified(result.data.number))
                is ApiResult.Failure -> fail(position.id, TradeError.of(result))
            }
        }
    }

    /**
     * Closes the position, or the entered part of it. Without quick closing,
     * the first press only asks for confirmation.
     */
    fun close() {
        val state = _state.value
        if (!state.canClose) return
        // This is a two-press flow: the first press sets confirmingClose and drops any pending
        // close-by confirmation, and the second press sends the request. quickClosing skips the
        // first step.
        if (!state.quickClosing && !state.confirmingClose) {
            _state.update { it.copy(confirmingClose = true, confirmingCloseBy = null) }
            return
        }
        val position = state.position ?: return
        val rules = state.rules ?: return
        val volume = state.closeVolumeText.toDecimalOrNull() ?: return
        val open = position.volume.toDecimalOrNull() ?: return
        // compareTo ignores scale, so "1.0" against an open "1.00" is a full close and partial
        // stays null; any other amount, such as 0.5 of 1.00, is sent formatted by the volume
        // rules.
        val partial = if (volume.compareTo(open) == 0) null else rules.volume.format(volume)
        // The key is minted on the first send and reused on every press until it is cleared.
        val key = closeKey ?: UUID.randomUUID().toString().also { closeKey = it }
        viewModelScope.launch {
            updateSheet(position.id) { it.copy(closing = true, error = null) }
            val result = trading.closePosition(position.accountId, position.id, key, partial)
            // Owner-checked: a result arriving after the user switched to a
            // different position must not clear *that* position's key.
            val ownsSheet = _state.value.positionId == position.id
            // The confirmation is reset whatever the result, so a retry after a failure needs a
            // fresh confirmation unless quickClosing is on.
            updateSheet(position.id) { it.copy(closing = false, confirmingClose = false) }
            when (result) {
                is ApiResult.Success -> {
                    if (ownsSheet) closeKey = null
                    // The currency comes from the state captured at the press, not from the state
                    // at the time of the result.
                    finish(position.id, TradeMessage.of(result.data, partial, state.currency))
                }
                is ApiResult.Failure -> {
                    if (ownsSheet && result !is ApiResult.Failure.Network) closeKey = null
                    fail(position.id, TradeError.of(result))
                }
            }
        }
    }

    fun closeBy(byPositionId: String) {
        val state = _state.value
        if (!state.canCloseBy) return
        val position = state.position ?: return
        val byPosition = state.opposite.firstOrNull { it.id == byPositionId } ?: return
        // The confirmation is tied to one counter-position id, so choosing a different
        // counter-position asks again.
        if (!state.quickClosing && state.confirmingCloseBy != byPosition.id) {
            _state.update {
                it.copy(confirmingClose = false, confirmingCloseBy = byPosition.id, error = null)
            }
            return
        }
        // The stored key is reused only when it was minted for this same counter-position;
        // otherwise a new pair replaces it.
        val key = closeByKey
            ?.takeIf { it.first == byPosition.id }
            ?.second
            ?: UUID.randomUUID().toString().also { closeByKey = byPosition.id to it }
        viewModelScope.launch {
            // closingBy records which counter-position is in flight, and the account collector
            // also reads it to avoid marking the sheet gone.
            updateSheet(position.id) { it.copy(closingBy = byPosition.id, error = null) }
            val result = trading.closeByPosition(position.accountId, position.id, key, byPosition.id)
            val ownsSheet = _state.value.positionId == position.id
            updateSheet(position.id) { it.copy(confirmingCloseBy = null, closingBy = null) }
            when (result) {
                is ApiResult.Success -> {
                    if (ownsSheet) closeByKey = null
                    // The profits of both deals are summed, and unparsable values count as zero.
                    // For example, "12.50" and "-3.25" give 9.25; toPlainString keeps the result
                    // out of exponent notation.
                    val combined = listOf(result.data.closed.deal.profit, result.data.closedBy.deal.profit)
                        .sumOf { it.toDecimalOrNull() ?: BigDecimal.ZERO }
                    finish(
                        position.id,
                        TradeMessage.PositionClosedBy(
                            number = position.number,
                            byNumber = byPosition.number,
                            profit = combined.toPlainString(),
                            currency = state.currency,
                        ),
                    )
                }
                is ApiResult.Failure -> {
                    if (ownsSheet && result !is ApiResult.Failure.Network) closeByKey = null
                    fail(position.id, TradeError.of(result))
                }
            }
        }
    }

    // Live data --------------------------------------------------------------

    private suspend fun observe(position: PositionDto) = coroutineScope {
        // Both collectors run until the session is cancelled, so observe never returns on its own;
        // the instrument load below runs in the parent body while they collect.
        launch {
            quotes.watch(setOf(position.symbol)).collect { map ->
                map[position.symbol]?.let { q -> mutate { it.copy(quote = q) } }
            }
        }
        launch {
            accounts.live.collect { live ->
                val current = live?.positions?.firstOrNull { it.id == position.id }
                if (live == null || current == null) {
                    // While a close or close-by is in flight, the position vanishing from the live
                    // list does not mark the sheet gone; the action's own outcome reports it
                    // instead.
                    _state.update { if (it.closing || it.closingBy != null) it else it.copy(closedMeanwhile = true) }
                } else {
                    mutate { state ->
                        val opposite = oppositeOf(current, live.positions)
                        // Live updates refresh the position, currency and opposite list, but leave
                        // the user's inputs alone.
                        state.copy(
                            position = current,
                            currency = live.account.currency,
                            opposite = opposite,
                            // A drop-down pick refers to a position by id — if it
                            // is gone, the pick is stale.
                            confirmingCloseBy = state.confirmingCloseBy?.takeIf { id -> opposite.any { it.id == id } },
                        )
                    }
                }
            }
        }

        // Loaded once per session. On success it overwrites the level, trailing and close-volume
        // inputs from the position passed to start, not from the latest live copy.
        when (val result = marketData.instrument(position.symbol, position.accountId)) {
            is ApiResult.Success -> {
                val instrument = result.data
                val rules = InstrumentRules.of(instrument)
                // The close volume defaults to the whole open volume, falls back to the rules'
                // minimum when the volume is unparsable, and falls back to the raw volume string
                // when there are no rules.
                val closeVolume = rules?.volume?.format(position.volume.toDecimalOrNull() ?: rules.volume.min)
                    ?: position.volume
                mutate { state ->
                    state.copy(
                        detail = instrument,
                        rules = rules,
                        stopLoss = levelInputOf(position.stopLoss, instrument.digits),
                        takeProfit = levelInputOf(position.takeProfit, instrument.digits),
                        trailing = LevelInput(
                            enabled = position.trailingStopPoints != null,
                            text = position.trailingStopPoints?.toString().orEmpty(),
                        ),
                        closeVolumeText = closeVolume,
                        loadError = if (rules == null) TradeError.Unexpected else null,
                    )
                }
            }
            is ApiResult.Failure -> _state.update { it.copy(loadError = TradeError.of(result)) }
        }
    }

    // State bookkeeping ------------------------------------------------------

    private fun editLevels(transform: (LevelInput, LevelInput) -> Pair<LevelInput, LevelInput>) =
        mutate { state ->
            val (sl, tp) = transform(state.stopLoss, state.takeProfit)
            state.copy(stopLoss = sl, takeProfit = tp, error = null)
        }

    /** Applies [transform] only while the sheet still shows [positionId]. */
    private fun updateSheet(positionId: String, transform: (PositionSheetUiState) -> PositionSheetUiState) {
        // Unlike mutate, this does not revalidate; it is used only for progress flags and errors.
        _state.update { if (it.positionId == positionId) transform(it) else it }
    }

    private fun mutate(transform: (PositionSheetUiState) -> PositionSheetUiState) {
        // Every input edit reruns the checks, so stops and closeError always match the current
        // inputs.
        _state.update { revalidate(transform(it)) }
    }

    /**
     * Recomputes the stop-level and close-volume checks against the price the
     * position would close at.
     */
    private fun revalidate(state: PositionSheetUiState): PositionSheetUiState {
        // Without rules or a position, the state passes through unchanged, along with any earlier
        // check results.
        val rules = state.rules ?: return state
        val position = state.position ?: return state
        // With no quote, reference is null and checkStops is given no price.
        val reference = state.quote?.let { quote -> MarketPrices.of(quote) }?.let { prices ->
            StopsRules.closeReference(position.side, prices.bid, prices.ask)
        }
        val stops = OrderValidation.checkStops(
            side = position.side,
            reference = reference,
            stopLoss = state.stopLoss,
            takeProfit = state.takeProfit,
            rules = rules,
        )
        // An unparsable open volume counts as zero for the close-volume check.
        val open = position.volume.toDecimalOrNull() ?: BigDecimal.ZERO
        val closeError = rules.volume.checkClose(open, state.closeVolumeText.toDecimalOrNull())
        return state.copy(stops = stops, reference = reference, closeVolumeError = closeError)
    }

    /**
     * Enabling an empty level fills in a suggested level derived from the
     * reference price, or the open price when there is no quote yet.
     */
    private fun toggle(input: LevelInput, enabled: Boolean, isStopLoss: Boolean): LevelInput {
        // Disabling a level, or enabling one that already has text, only flips the flag.
        if (!enabled || input.text.isNotBlank()) return input.copy(enabled = enabled)
        val state = _state.value
        val rules = state.rules ?: return input.copy(enabled = true)
        val position = state.position ?: return input.copy(enabled = true)
        // The reference price is preferred; the open price is the fallback, and with neither the
        // field is enabled empty.
        val reference = state.reference ?: position.openPrice.toDecimalOrNull() ?: return input.copy(enabled = true)
        val level = StopsRules.suggestedLevel(
            side = position.side,
            isStopLoss = isStopLoss,
            reference = reference,
            distance = rules.minDistance,
            fallbackDistance = rules.pipSize * BigDecimal.TEN,
        ).takeIf { it.signum() > 0 }
        return LevelInput(true, level?.toPriceString(rules.digits).orEmpty())
    }

    private fun step(text: String, direction: Int): String {
        val rules = _state.value.rules ?: return text
        val value = text.toDecimalOrNull() ?: return text
        // With pipSize 0.0001, "1.2345" stepped up gives 1.2346, formatted to the instrument's
        // digits. Unparsable text, missing rules, or a result of zero or below keep the old text.
        val next = if (direction > 0) value.add(rules.pipSize) else value.subtract(rules.pipSize)
        return next.takeIf { it.signum() > 0 }?.toPriceString(rules.digits) ?: text
    }

    /** Every other position on the same symbol with the opposite side. */
    private fun oppositeOf(position: PositionDto, positions: List<PositionDto>): List<PositionDto> =
        positions.filter { it.id != position.id && it.symbol == position.symbol && it.side != position.side }

    private fun numeric(text: String): String =
        text.filter { it.isDigit() || it == '.' || it == ',' }.take(MAX_INPUT_LENGTH)

    /** Reports a successful action. */
    private suspend fun finish(positionId: String, message: TradeMessage) {
        // true marks the outcome as a success.
        _outcomes.send(SheetOutcome(positionId, message, true))
    }

    private suspend fun fail(positionId: String, error: TradeError) {
        updateSheet(positionId) { it.copy(error = error) }
        // When the sheet no longer shows this position, the failure goes out
        // as an outcome instead.
        val showing = _state.value.positionId == positionId && session?.isActive == true
        if (!showing) {
            _outcomes.send(SheetOutcome(positionId, TradeMessage.Failed(error), false))
        }
    }

    private companion object {
        const val DEFAULT_TRAILING_POINTS = 50
        const val TRAILING_STEP = 10
        const val MAX_TRAILING_DIGITS = 6
        const val MAX_INPUT_LENGTH = 16
    }
}
