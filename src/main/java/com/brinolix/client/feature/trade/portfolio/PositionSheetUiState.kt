/*
 * Immutable state for a sheet that edits an open position's stop-loss, take-profit and trailing
 * stop and closes it, fully or against an opposite position. Computed properties combine
 * instrument rules, quote, edited inputs and in-flight flags to decide which actions are enabled.
 */
package com.brinolix.client.feature.trade.portfolio

import com.brinolix.client.core.model.InstrumentDetailDto
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.domain.InstrumentRules
import com.brinolix.client.feature.trade.domain.LevelInput
import com.brinolix.client.feature.trade.domain.StopsCheck
import com.brinolix.client.feature.trade.domain.VolumeError
import java.math.BigDecimal

data class PositionSheetUiState(
    val positionId: String? = null,
    val position: PositionDto? = null,
    val closedMeanwhile: Boolean = false,
    val currency: String = "",
    val detail: InstrumentDetailDto? = null,
    val rules: InstrumentRules? = null,
    val quote: QuoteDto? = null,
    val stopLoss: LevelInput = LevelInput(),
    val takeProfit: LevelInput = LevelInput(),
    val trailing: LevelInput = LevelInput(),
    val stops: StopsCheck? = null,
    val reference: BigDecimal? = null,
    val closeVolumeText: String = "",
    val closeVolumeError: VolumeError? = null,
    val confirmingClose: Boolean = false,
    val opposite: List<PositionDto> = emptyList(),
    val confirmingCloseBy: String? = null,
    val closingBy: String? = null,
    val quickClosing: Boolean = false,
    val saving: Boolean = false,
    val closing: Boolean = false,
    val error: TradeError? = null,
    val loadError: TradeError? = null
) {
    /**
     * Instrument detail wins over the quote; with neither loaded, prices use 5 digits.
     */
    val digits: Int get() = detail?.digits ?: quote?.digits ?: 5
    val marketOpen: Boolean get() = quote?.marketOpen ?: true
    /**
     * Floors at 1, so a zero or missing stops level still requires at least one point.
     */
    val minTrailingPoints: Int get() = maxOf(1, rules?.stopsLevelPoints ?: 1)

    val trailingPoints: Int? get() =
        if (trailing.enabled) trailing.text.toIntOrNull() else null

    val trailingValid: Boolean
        get() {
            // A disabled trailing stop is always valid; enabled text that doesn't parse as an
            // integer is invalid.
            if (!trailing.enabled) return true
            val points = trailingPoints ?: return false
            // With stopsLevelPoints 10, values 10 through 100000 pass and 9 fails.
            return points >= minTrailingPoints && points <= MAX_TRAILING_POINTS
        }

    /**
     * When disabled, trailingPoints is null, so turning off a trailing stop the position has
     * counts as a change.
     */
    val trailingChanged: Boolean
        get() = position != null && trailingValid &&
            trailingPoints != position.trailingStopPoints

    val hasChanges: Boolean
        get() = position != null &&
            (levelPatch(position.stopLoss, stopLoss, digits).changes ||
            levelPatch(position.takeProfit, takeProfit, digits).changes ||
            trailingChanged)

    /**
     * A null stops check blocks saving, as does any in-flight save.
     */
    val canSave: Boolean
        get() = hasChanges && stops?.isValid == true && trailingValid &&
            !saving && rules != null

    val canClose: Boolean
        get() = position != null && marketOpen && closeVolumeError == null &&
            !closing && closingBy == null && rules != null

    /** The sheet's subject, once the position is known. */
    val kind: SheetKind?
        get() = position?.let { SheetKind.Position(it.side == OrderSide.BUY, it.volume, it.number) }

    /** The close button has been armed and waits for the confirming tap. */
    val awaitingConfirm: Boolean get() = confirmingClose

    /** The confirmed close is in flight. */
    val confirming: Boolean get() = closing

    /** The confirming tap may be made. */
    val mayConfirm: Boolean get() = canClose

    /**
     * Unlike canClose, this ignores closeVolumeError.
     */
    val canCloseBy: Boolean
        get() = position != null && marketOpen && !closing &&
            closingBy == null && rules != null

    companion object {
        const val MAX_TRAILING_POINTS: Int = 100_000
    }
}
