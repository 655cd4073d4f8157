/*
 * Gathers the stateless rules behind the Risk & Margin sheet. Text fields are parsed with
 * toDecimalOrNull and validated, then assembled into a RiskSizeRequest, or stepped and converted
 * as the user edits. Margin levels map to advisory bands, and these bands feed the locally derived
 * warnings when the preview carries no server list. Values written back to text fields go through
 * plain(), so they show no trailing zeros and no exponent.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.OrderPreviewDto
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.OrderType
import com.brinolix.client.core.model.RiskSeverity
import com.brinolix.client.core.model.RiskSizeRequest
import com.brinolix.client.core.model.RiskWarningCode
import com.brinolix.client.core.model.RiskWarningDto
import com.brinolix.client.core.model.TradingAccountDto
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Pure helpers behind the Risk & Margin sheet: margin bands, warnings, input validation,
 * presets and fallbacks. A [MarginBand] is an advisory label derived from account data.
 */
object RiskTools {

    /** Fine-adjust step in percent. */
    private const val FINE_PERCENT_STEP = "0.1"

    /** Coarse-adjust step in percent. */
    private const val PERCENT_STEP = "0.5"

    /** Adjust step in money. */
    private const val MONEY_STEP = "10"

    /** Default % used when no conversion is possible. */
    const val DEFAULT_RISK_PERCENT = "1"

    /**
     * The margin band for [marginLevel] (percent, null = unknown) against the account's
     * [marginCallLevel] (100 when unknown): DANGER at or below the call level plus 50,
     * WARNING below 200, otherwise null.
     */
    fun marginBand(marginLevel: BigDecimal?, marginCallLevel: BigDecimal?): MarginBand? {
        // An unknown margin level gives no band at all rather than DANGER.
        if (marginLevel == null) return null
        val call = marginCallLevel ?: BigDecimal(100)
        return when {
            // Example: with call level 100, a level of 150 or below is DANGER and a level from
            // above 150 to below 200 is WARNING; with a call level of 150 or more, the WARNING
            // branch is never reached.
            marginLevel <= call.add(BigDecimal(50)) -> MarginBand.DANGER
            marginLevel < BigDecimal(200) -> MarginBand.WARNING
            else -> null
        }
    }

    /** Convenience over [marginBand] for a whole account snapshot. */
    fun accountBand(account: TradingAccountDto?): MarginBand? =
        marginBand(
            marginLevel = account?.summary?.marginLevel?.toDecimalOrNull(),
            marginCallLevel = account?.marginCallLevel?.toDecimalOrNull(),
        )

    /**
     * Advisory warnings for the sheet. When the preview carries server warnings, those are
     * returned without [RiskWarningCode.UNKNOWN] entries. Otherwise warnings are derived from
     * the preview's after-margin figures and free-margin usage, plus a missing-stop-loss
     * warning when [stopLossSet] is false.
     */
    fun warnings(preview: OrderPreviewDto, stopLossSet: Boolean): List<RiskWarningDto> {
        // A non-null server list wins outright, even when it is empty, and no local band, usage or
        // stop-loss warnings are added.
        preview.riskWarnings?.let { return it.filterNot { w -> w.code == RiskWarningCode.UNKNOWN } }

        val derived = mutableListOf<RiskWarningDto>()
        // Uses the margin level after the order, so the band describes the account as it would
        // stand once this preview is placed.
        when (marginBand(preview.marginLevelAfter?.toDecimalOrNull(), preview.marginCallLevel?.toDecimalOrNull())) {
            MarginBand.DANGER ->
                derived += RiskWarningDto(RiskWarningCode.MARGIN_LEVEL_NEAR_CALL, RiskSeverity.DANGER)
            MarginBand.WARNING ->
                derived += RiskWarningDto(RiskWarningCode.MARGIN_LEVEL_LOW, RiskSeverity.WARNING)
            null -> Unit
        }
        val freeMarginUsage = preview.freeMarginUsagePercent?.toDecimalOrNull()
        // Only strictly above 50 percent counts, so a usage of exactly 50 adds nothing.
        if (freeMarginUsage != null && freeMarginUsage > BigDecimal(50)) {
            derived += RiskWarningDto(RiskWarningCode.HIGH_MARGIN_USAGE, RiskSeverity.WARNING)
        }
        if (!stopLossSet) {
            derived += RiskWarningDto(RiskWarningCode.NO_STOP_LOSS, RiskSeverity.WARNING)
        }
        return derived
    }

    /** The margin-related subset of [warnings]: no-stop-loss and unknown entries are dropped. */
    fun marginWarnings(warnings: List<RiskWarningDto>): List<RiskWarningDto> =
        warnings.filterNot {
            it.code == RiskWarningCode.NO_STOP_LOSS || it.code == RiskWarningCode.UNKNOWN
        }

    // ---- input validation ---------

    /** The validated risk amount in the input's unit, or null when invalid/missing. */
    fun riskValue(input: RiskSizeInput): BigDecimal? {
        // Blank or unparseable text and zero or negative values all give null, and request() then
        // stays null.
        val v = input.amountText.toDecimalOrNull() ?: return null
        if (v.signum() <= 0) return null
        return when (input.unit) {
            // A percent above 100 is rejected, while exactly 100 passes.
            RiskUnit.PERCENT_OF_EQUITY -> v.takeIf { it <= BigDecimal(100) }
            RiskUnit.MONEY -> v
        }
    }

    /** The validated stop distance in pips, or null when invalid/missing. */
    fun pipsValue(input: RiskSizeInput): BigDecimal? {
        val v = input.pipsText.toDecimalOrNull() ?: return null
        return v.takeIf { it.signum() > 0 }
    }

    /**
     * Builds a valid [RiskSizeRequest] from the sheet's state, or null when the Risk & Margin
     * inputs are not yet all valid. [price] is the entry for a pending order and is not sent
     * for a market order. Exactly one of `riskPercent` / `riskAmount` is set to match the unit.
     */
    fun request(
        symbol: String,
        side: OrderSide,
        type: OrderType,
        price: String?,
        input: RiskSizeInput,
    ): RiskSizeRequest? {
        // Checks run in this order: disabled sheet, invalid risk, invalid pips, then missing
        // entry; any failure yields null.
        if (!input.enabled) return null
        val risk = riskValue(input) ?: return null
        val pips = pipsValue(input) ?: return null
        // A pending order needs an explicit entry price; a market order sends none.
        val isPending = type != OrderType.MARKET
        val entry = if (isPending) {
            // A blank price counts as missing and aborts the whole request, not just the entry
            // field.
            price?.takeIf { it.isNotBlank() } ?: return null
        } else {
            null
        }
        // Amounts go out through plain(), so a risk typed as 1.50 is sent as 1.5.
        return RiskSizeRequest(
            symbol = symbol,
            side = side,
            type = type,
            price = entry,
            riskPercent = if (input.unit == RiskUnit.PERCENT_OF_EQUITY) risk.plain() else null,
            riskAmount = if (input.unit == RiskUnit.MONEY) risk.plain() else null,
            stopLossPips = pips.plain(),
        )
    }

    /**
     * Prefills the stop-loss pips from a valid stop loss: `(entry - stopLoss) / pipSize` on
     * the loss side, to one decimal. With no usable stop loss it falls back to a default and
     * never below the minimum-distance equivalent in pips plus one.
     */
    fun startingPips(
        entry: BigDecimal?,
        stopLoss: BigDecimal?,
        side: OrderSide,
        pipSize: BigDecimal,
        minDistance: BigDecimal,
    ): String {
        // Returns the default of 10 pips directly when the pip size is zero or negative, so the
        // divisions below never see such a divisor.
        if (pipSize.signum() <= 0) return DEFAULT_STOP_PIPS.toPlainString()
        if (entry != null && stopLoss != null) {
            // The distance is positive only when the stop sits on the loss side: below the entry
            // for BUY and above it for SELL.
            val distance = if (side == OrderSide.BUY) entry.subtract(stopLoss) else stopLoss.subtract(entry)
            if (distance.signum() > 0) {
                // Example: a BUY at entry 1.1050 with stop 1.1000 and pip size 0.0001 gives 50.0,
                // shown as 50.
                return distance.divide(pipSize, 1, RoundingMode.HALF_UP).plain()
            }
        }
        // No usable stop loss: never below what the minimum stop distance implies.
        val minimumPips = minDistance.divide(pipSize, 0, RoundingMode.CEILING).add(BigDecimal.ONE)
        val floor = DEFAULT_STOP_PIPS
        // Example: a minimum distance of 0.0012 at pip 0.0001 gives 12 + 1 = 13, which beats the
        // default of 10; a distance of 0.0005 gives 6, so 10 is used.
        return minimumPips.max(floor).plain()
    }

    /** True when the selected [preset] matches the current risk percent. */
    fun presetSelected(input: RiskSizeInput, preset: String): Boolean =
        input.unit == RiskUnit.PERCENT_OF_EQUITY &&
            input.amountText.toDecimalOrNull()?.compareTo(BigDecimal(preset)) == 0

    /** Steps the risk amount by one step in [direction] (+1 / -1), never below the smallest step. */
    fun stepRisk(input: RiskSizeInput, direction: Int): String {
        // Unparseable text steps from zero, so raising gives 10 for money and 0.1 for percent.
        val current = input.amountText.toDecimalOrNull() ?: BigDecimal.ZERO
        val isPercent = input.unit == RiskUnit.PERCENT_OF_EQUITY
        // Coarse 0.5% steps above 1%, fine 0.1% steps below it; at exactly 1%, raising is
        // coarse and lowering is fine.
        val coarse = if (direction > 0) current >= BigDecimal.ONE else current > BigDecimal.ONE
        val stepText = when {
            !isPercent -> MONEY_STEP
            coarse -> PERCENT_STEP
            else -> FINE_PERCENT_STEP
        }
        // Example: lowering 0.1 percent gives 0.0, which is clamped back to 0.1; raising 99.8
        // coarsely gives 100.3, which is clamped to 100.
        val minimum = if (isPercent) BigDecimal(FINE_PERCENT_STEP) else BigDecimal(MONEY_STEP)
        val next = current + BigDecimal(stepText) * BigDecimal(direction)
        return next.max(minimum)
            .let { if (isPercent) it.min(BigDecimal(100)) else it }
            .plain()
    }

    /** Steps the stop-loss pips by one in [direction], never below one pip. */
    fun stepPips(text: String, direction: Int): String {
        // Unparseable text steps from the 10-pip default, so raising gives 11 and lowering gives
        // 9.
        val current = text.toDecimalOrNull() ?: DEFAULT_STOP_PIPS
        return (current + BigDecimal(direction)).max(BigDecimal.ONE).plain()
    }

    /**
     * Converts the risk amount between units using live [equity], so switching % ↔ money keeps
     * the same economic risk. Returns the formatted text; without a valid amount or equity it
     * returns [DEFAULT_RISK_PERCENT] for percent and an empty text for money.
     */
    fun convertRisk(input: RiskSizeInput, to: RiskUnit, equity: BigDecimal?): String {
        // When the unit is unchanged, the raw text is returned as typed, even if it is invalid.
        if (input.unit == to) return input.amountText
        // riskValue validates in the input's own unit, so this holds money when converting to
        // percent and a percent when converting to money.
        val currentMoney = riskValue(input)
        if (currentMoney == null || equity == null || equity.signum() <= 0) {
            // Cannot convert; seed a sensible non-risky default.
            return if (to == RiskUnit.PERCENT_OF_EQUITY) DEFAULT_RISK_PERCENT else ""
        }
        return when (to) {
            // Example: 50 money on equity 2000 gives 2.50, shown as 2.5; an amount above equity is
            // clamped to 100 percent.
            RiskUnit.PERCENT_OF_EQUITY ->
                currentMoney
                    .multiply(HUNDRED)
                    .divide(equity, 2, RoundingMode.HALF_UP)
                    .min(BigDecimal(100))
                    .plain()
            // Example: 2 percent on equity 5000 gives 100.00, which plain() turns into 100.
            RiskUnit.MONEY ->
                equity.multiply(currentMoney).divide(HUNDRED, 2, RoundingMode.HALF_UP).plain()
        }
    }

    private val HUNDRED = BigDecimal(100)
    /**
     * Serves as the 10-pip fallback shared by startingPips and stepPips.
     */
    private val DEFAULT_STOP_PIPS = BigDecimal.TEN

    private fun BigDecimal.plain(): String = stripTrailingZeros().let { s ->
        // Stripping can leave a negative scale (e.g. 200.00 -> 2E+2); reset it to 0.
        if (s.scale() < 0) s.setScale(0).toPlainString() else s.toPlainString()
    }
}
