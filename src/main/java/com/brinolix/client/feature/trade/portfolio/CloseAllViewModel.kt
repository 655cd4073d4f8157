/*
 * Drives the sheet that closes every position matching a chosen filter and side. The `filter`,
 * `side` and `progress` flows are combined with the live account into `state`. `closeAll` reads
 * that state to decide whether to send, then sends one request under an idempotency key and
 * delivers the result through a buffered outcome channel. `start` and `stop` must bracket the
 * sheet's visibility, because the `showing` flag decides whether a failure stays in the sheet or
 * becomes an outcome.
 */
package com.brinolix.client.feature.trade.portfolio

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.CloseAllPositionsRequest
import com.brinolix.client.core.model.CloseAllFilter
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.trade.data.TradeAccountRepository
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.data.TradingRepository
import com.brinolix.client.feature.trade.domain.CloseAllRules
import com.brinolix.client.feature.trade.ui.SheetOutcome
import com.brinolix.client.feature.trade.ui.TradeMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Backs the "Close all" sheet: the filter and side selection, the close-all request and its outcome.
 * On success a [TradeMessage.PositionsClosed] built from the response is posted via [outcomes]; a
 * failure is shown in the sheet while it is open, or posted as [TradeMessage.Failed] otherwise.
 */
@HiltViewModel
class CloseAllViewModel @Inject constructor(
    private val accounts: TradeAccountRepository,
    private val trading: TradingRepository,
) : ViewModel() {

    /**
     * Starts at ALL and is put back to ALL by `stop`, so each opening of the sheet begins from the
     * full scope.
     */
    private val filter = MutableStateFlow(CloseAllFilter.ALL)
    /**
     * Null means every side; the value is passed unchanged both to the count rules and to the
     * request.
     */
    private val side = MutableStateFlow<OrderSide?>(null)

    /**
     * Created lazily by `closeAll`. It is cleared by `select`, `selectSide` and `stop`, by a
     * success while the sheet is shown, and by any failure other than a network failure while
     * shown. Until one of those happens, repeated taps send the same key.
     */
    private var idempotencyKey: String? = null

    /**
     * A new close assigns a fresh value, so any error from an earlier attempt disappears as soon
     * as the request starts.
     */
    private data class Progress(val closing: Boolean = false, val error: TradeError? = null)

    private val progress = MutableStateFlow(Progress())

    // Whether the sheet is currently shown; a failure is kept in the sheet only while it is.
    private var showing = false

    /** The selection, the position counts for it and the progress of a running close. */
    val state: StateFlow<CloseAllUiState> = combine(
        accounts.live, filter, side, progress,
    ) { live, selected, selectedSide, track ->
        val counts = CloseAllRules.counts(live?.positions ?: emptyList(), selectedSide)
        // Rebuilt whenever any of the four sources emits; with no account loaded, the counts are
        // taken over an empty list.
        CloseAllUiState(
            filter = selected,
            side = selectedSide,
            counts = counts,
            closing = track.closing,
            error = track.error,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), CloseAllUiState())

    /**
     * Buffered, so `send` in the request coroutine normally doesn't wait for a collector;
     * `receiveAsFlow` hands each outcome to exactly one collector.
     */
    private val _outcomes = Channel<SheetOutcome>(Channel.BUFFERED)
    val outcomes: Flow<SheetOutcome> = _outcomes.receiveAsFlow()

    /** Marks the sheet as shown. */
    fun start() {
        // Must be set while the sheet is up; otherwise a failed close is sent as an outcome
        // instead of being shown inline.
        showing = true
    }

    /** Called when the sheet closes: resets the selection, the idempotency key and the progress. */
    fun stop() {
        // Cleared first, so a close still running when the sheet goes away reports a failure
        // through `outcomes`.
        showing = false
        filter.value = CloseAllFilter.ALL
        side.value = null
        idempotencyKey = null
        // A coroutine still in flight writes `progress` again when it finishes, so this reset can
        // be overwritten.
        progress.value = Progress()
    }

    /** Selects which subset the next [closeAll] targets and clears any shown error. */
    fun select(selected: CloseAllFilter) {
        filter.value = selected
        // A new scope is a new close: drop the idempotency key so it isn't reused for this scope.
        idempotencyKey = null
        // Only the error is cleared; a running close keeps its `closing` flag.
        progress.update { it.copy(error = null) }
    }

    /** Selects the side to target (null = all sides) — same reset behavior as [select]. */
    fun selectSide(selected: OrderSide?) {
        side.value = selected
        idempotencyKey = null
        // Same reset as `select`: the key is dropped and only the error is cleared.
        progress.update { it.copy(error = null) }
    }

    /**
     * Closes the selected positions. The idempotency key is reused until a result clears it, so a
     * retry after a network failure replays the same request.
     */
    fun closeAll() {
        // `state` is the last combined snapshot, so the `canClose` gate reflects the latest
        // emitted counts and progress.
        val current = state.value
        if (!current.canClose) return
        // Returns silently when there is no live account or it has no id; nothing is posted.
        val account = accounts.live.value?.account ?: return
        val accountId = account.id ?: return
        // Captured before launching, so a selection change during the request doesn't alter the
        // body being sent.
        val selected = filter.value
        val selectedSide = side.value

        // Example: the first tap creates key K, and a network failure keeps K, so the retry sends
        // K again. A rejection clears K, and the next tap creates a new key.
        val requestKey = idempotencyKey ?: UUID.randomUUID().toString().also { idempotencyKey = it }
        viewModelScope.launch {
            // Set inside the coroutine, so `state` shows `closing` only once the launch has run.
            progress.value = Progress(closing = true)
            val result = trading.closeAll(
                accountId,
                requestKey,
                CloseAllPositionsRequest(
                    side = selectedSide,
                    filter = selected,
                ),
            )
            when (result) {
                is ApiResult.Success -> {
                    // Only while shown; after `stop` the key is already null.
                    if (showing) idempotencyKey = null
                    progress.value = Progress()
                    val body = result.data
                    // Per-position rejections come back in `failed`; the first one's error is
                    // carried on the message.
                    val firstFailure = body.failed.firstOrNull()?.error
                    // May suspend if the buffer is full; the result is delivered even when no one
                    // is collecting at that moment.
                    _outcomes.send(
                        SheetOutcome(
                            SHEET_KEY,
                            TradeMessage.PositionsClosed(
                                closed = body.closed.size,
                                failed = body.failed.size,
                                reason = firstFailure?.let { TradeError.Rejected(it.errorCode, it.message) },
                            ),
                            true,
                        ),
                    )
                }
                is ApiResult.Failure -> {
                    // Converted once here and used both for the inline error and for the outcome
                    // message.
                    val error = TradeError.of(result)
                    if (showing) {
                        // A network failure may have reached the server, so the key is kept for an
                        // idempotent retry; any other failure rotates it.
                        if (result !is ApiResult.Failure.Network) {
                            idempotencyKey = null
                        }
                        progress.value = Progress(error = error)
                    } else {
                        // The sheet is gone: reset the progress and report the failure as an outcome.
                        progress.value = Progress()
                        _outcomes.send(
                            SheetOutcome(
                                SHEET_KEY,
                                TradeMessage.Failed(error),
                                false,
                            ),
                        )
                    }
                }
            }
        }
    }

    private companion object {
        /**
         * Identifies this sheet in every `SheetOutcome` it posts.
         */
        const val SHEET_KEY = "close-all"
        /**
         * `state` keeps its upstream alive for 5 s after the last subscriber leaves, so a short
         * gap doesn't restart the combine.
         */
        const val STOP_TIMEOUT_MS = 5_000L
    }
}
