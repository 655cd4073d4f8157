/*
 * Validates each frame of a line drag and turns the result into chart feedback. Each frame is
 * snapped to the instrument's digits, checked by LineDragRules against the drag target and the
 * current market, and recorded as the last price and blocked state. An allowed frame gets a live
 * chip, and a blocked one gets localized reason text. begin must come first, because move does no
 * validation without a session. end releases the last price only if the final frame was allowed,
 * and updateValue may arrive mid-drag to add money figures to level chips.
 */
package com.brinolix.client.feature.trade.instrument.trading

import com.brinolix.client.core.chart.ChipText
import com.brinolix.client.core.chart.DragFeedback
import com.brinolix.client.core.chart.overlay.TagTone
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.feature.trade.domain.InstrumentRules
import com.brinolix.client.feature.trade.domain.MarketPrices
import com.brinolix.client.feature.trade.domain.ProtectionMath
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Validates one in-flight line drag against the chart thresholds and builds
 * its feedback.
 *
 * Feedback carries **localized text, not reason codes**: the strings are
 * produced by the caller's context through [DragTexts].
 */
class ChartDragController(
    private val rules: InstrumentRules,
    private val currency: String,
    private val texts: DragTexts,
    private val market: () -> MarketPrices?,
) {
    var session: DragSession? = null
        private set
    /**
     * Snapped price of the latest frame, blocked or not; it stays null until the first move, so a
     * drag that never moved ends with null.
     */
    var lastPrice: BigDecimal? = null
        private set
    /**
     * Whether the latest frame failed its check; end refuses to release while it is true, so
     * letting go on a blocked spot discards the drag even if earlier frames were valid.
     */
    var lastBlocked = false
        private set

    /**
     * True exactly on the tick a drag first goes from valid to blocked, so a
     * line dwelling on a violation is one cue rather than one per frame.
     */
    var enteredBlock: Boolean = false
        private set

    /** Start a fresh drag and clear all of the previous one's state. */
    fun begin(session: DragSession) {
        this.session = session
        lastPrice = null
        lastBlocked = false
        enteredBlock = false
    }

    /** Injects the value-per-price-unit into the live session. */
    fun updateValue(valuePerPriceUnit: BigDecimal) {
        // Does nothing when no drag is live, because copy only runs on a non-null session.
        session = session?.copy(valuePerPriceUnit = valuePerPriceUnit)
    }

    /** One drag frame, validated against its drag target. */
    fun move(rawPrice: Double): DragFeedback {
        // With no session the raw price is echoed back unsnapped and without a chip, and none of
        // the drag state changes.
        val current = session ?: return DragFeedback.Allowed(rawPrice, null)
        val snapped = LineDragRules.snap(rawPrice, rules.digits)
        val check = LineDragRules.check(current.target, snapped, market(), rules)
        // Stored before the block decision so end sees the latest frame; end then filters it by
        // lastBlocked.
        lastPrice = snapped

        val isBlocked = check !is DragCheck.Allowed
        // Frames that go allowed, blocked, blocked, allowed, blocked give enteredBlock false,
        // true, false, false, true.
        enteredBlock = isBlocked && !lastBlocked
        lastBlocked = isBlocked

        return when (check) {
            is DragCheck.Allowed -> DragFeedback.Allowed(snapped.toDouble(), chipOf(current, snapped))
            is DragCheck.TooClose ->
                DragFeedback.Blocked(snapped.toDouble(), texts.tooClose(texts.pips(pipsText(check.minDistance))))
            is DragCheck.WrongSide ->
                DragFeedback.Blocked(
                    snapped.toDouble(),
                    texts.wrongSide(current.target, texts.price(check.bound, rules.digits), check.below),
                )
            is DragCheck.NoMarket -> DragFeedback.Blocked(snapped.toDouble(), texts.noMarket())
        }
    }

    /**
     * The released price — or `null` when the drag is blocked or published no
     * move at all.
     */
    fun end(): BigDecimal? {
        // Read before the session is cleared; a blocked last frame or a missing move both yield
        // null.
        val price = lastPrice.takeIf { !lastBlocked }
        session = null
        return price
    }

    /** Drop the in-flight drag without resolving it. */
    fun cancel() {
        session = null
        lastPrice = null
        lastBlocked = false
    }

    /**
     * The live chip while a line is held: the alert or order price, with the
     * pip distance to the market for a pending trigger, or a level chip for
     * protective levels.
     */
    fun chipOf(current: DragSession, price: BigDecimal): ChipText {
        val priceText = texts.price(price, rules.digits)
        return when (val target = current.target) {
            DragTarget.Alert -> ChipText(texts.alertAt(priceText), null, TagTone.INFO)
            is DragTarget.PendingTrigger -> ChipText(
                primary = texts.orderAt(target.side, target.type, priceText),
                secondary = market()
                    ?.let { texts.pipsAway(pipsText(price.subtract(it.openPrice(target.side)))) },
                tone = TagTone.WARNING,
            )
            is DragTarget.PositionLevel ->
                levelChip(target.kind, target.side, current, price, priceText)
            is DragTarget.FixedReferenceLevel ->
                levelChip(target.kind, target.side, current, price, priceText)
            is DragTarget.MarketLevel ->
                levelChip(target.kind, target.side, current, price, priceText)
        }
    }

    /** A held level line: what it now IS, the account money it would mean and its pip distance. */
    private fun levelChip(
        kind: LevelKind,
        side: OrderSide,
        current: DragSession,
        price: BigDecimal,
        priceText: String,
    ): ChipText {
        val entry = current.entry
        val segments = buildList {
            val unit = current.valuePerPriceUnit
            if (entry != null && unit != null) {
                // The money segment needs both an entry and a value per price unit, so it appears
                // only after updateValue has supplied the unit.
                add(texts.signedMoney(ProtectionMath.money(price, entry, side, unit), currency))
            }
            // The pip segment needs only the entry; with no entry the list stays empty and the
            // detail becomes null through takeIf.
            if (entry != null) add(texts.pips(pipsText(price.subtract(entry))))
        }
        return ChipText(
            primary = texts.levelAt(kind, priceText),
            secondary = segments.joinToString(SEPARATOR).takeIf { it.isNotEmpty() },
            tone = if (kind == LevelKind.STOP_LOSS) TagTone.LOSS else TagTone.PROFIT,
        )
    }

    /**
     * The sign is dropped and the value rounded to one decimal, half up: a distance of -0.00235
     * with pipSize 0.001 gives 2.35, shown as "2.4".
     */
    private fun pipsText(distance: BigDecimal): String =
        distance.abs().divide(rules.pipSize, 1, RoundingMode.HALF_UP).toPlainString()

    private companion object {
        const val SEPARATOR = " · "
    }
}
