/*
 * Turns percentage presets into close volumes rounded down to the instrument's volume step. A
 * portion is rejected if it falls below the minimum or leaves a remainder below it. The profit
 * attributable to a portion is also estimated here. presets maps PERCENTS through preset in order,
 * so it always returns one entry per percent.
 */
package com.brinolix.client.feature.trade.domain

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

/**
 * Частичное закрытие позиции: процентные пресеты → готовый объём в лотах с учётом шага объёма
 * инструмента, прогноз результата порции.
 */
object PartialClose {
    /** Процентные пресеты: 25 / 50 / 75 / 100 %. */
    val PERCENTS: List<Int> = listOf(25, 50, 75, 100)

    private val HUNDRED = BigDecimal(100)

    fun presets(openVolume: BigDecimal, rules: VolumeRules): List<ClosePreset> =
        PERCENTS.map { percent -> preset(percent, openVolume, rules) }

    /**
     * Порция в процентах от открытого объёма, округлённая вниз до шага, чтобы не закрыть больше
     * выбранной доли.
     *
     * 100% — всегда весь объём как есть, без раундинга: кнопка означает ровно то, что написано.
     */
    fun preset(percent: Int, openVolume: BigDecimal, rules: VolumeRules): ClosePreset {
        if (percent >= 100) return ClosePreset(percent, openVolume, null)
        val raw = openVolume.multiply(BigDecimal(percent)).divide(HUNDRED, MathContext.DECIMAL64)
        // This takes a whole number of steps, rounded down, and multiplies by the step: 10 lots at
        // 25% gives a raw 2.5, which becomes 2 with a step of 1.
        val close = raw.divide(rules.step, 0, RoundingMode.FLOOR).multiply(rules.step)
        val remainder = openVolume.subtract(close)
        return when {
            // This runs before the remainder rule, so a portion that rounds down to nothing
            // reports BELOW_MIN even when its remainder is also small.
            close.signum() <= 0 || close < rules.min -> ClosePreset(percent, null, VolumeError.BELOW_MIN)
            // A zero remainder passes, because nothing is left open that could fall under the
            // minimum.
            remainder.signum() != 0 && remainder < rules.min ->
                ClosePreset(percent, null, VolumeError.REMAINDER_BELOW_MIN)
            else -> ClosePreset(percent, close, null)
        }
    }

    /**
     * Доля текущего финрезультата, приходящаяся на закрываемый объём.
     */
    fun pnlShare(profit: BigDecimal, closeVolume: BigDecimal, openVolume: BigDecimal): BigDecimal {
        // Guards the division below. Example: profit 120, closing 3 of 10 open lots gives 36.00.
        if (openVolume.signum() == 0) return BigDecimal.ZERO
        return profit.multiply(closeVolume)
            .divide(openVolume, MathContext.DECIMAL64)
            .setScale(2, RoundingMode.HALF_UP)
    }
}
