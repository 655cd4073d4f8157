/*
 * Holds a trading instrument's volume limits and step, and derives from them a step-aligned range
 * [lowest, highest] and a display scale once, at construction. normalize snaps a value onto that
 * grid, clamps it into the range and sets its scale. step builds on normalize to move a value one
 * step up or down. check and checkClose only report the first rule a raw value breaks and never
 * change it. of is the parsing entry point from strings.
 */
package com.brinolix.client.feature.trade.domain

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Правила объёма инструмента: минимум, максимум и шаг. Выравнивает объём по сетке шага,
 * сдвигает его на шаг, форматирует и проверяет.
 */
data class VolumeRules(
    val min: BigDecimal,
    val max: BigDecimal,
    val step: BigDecimal,
) {
    // Знаков после запятой столько, сколько у шага или у min — что больше.
    private val scale: Int = maxOf(step.decimalsOfStep(), min.decimalsOfStep())

    // Наименьший кратный шагу объём не ниже `min`. `min` не обязан быть кратным шагу:
    // при `min = 0.01` и шаге `0.1` нижняя граница — `0.10`.
    private val lowest: BigDecimal = min.divide(step, 0, RoundingMode.CEILING) * step

    // Без `coerceAtLeast(lowest)` вырожденная спека (`lowest > highest` после выравнивания
    // по шагу) обвалила бы `coerceIn` с `IllegalArgumentException`.
    private val highest: BigDecimal = (max.divide(step, 0, RoundingMode.FLOOR) * step).coerceAtLeast(lowest)

    /** Привести `volume` к кратности `step` и уместить в `[lowest, highest]`. */
    fun normalize(volume: BigDecimal, rounding: RoundingMode = RoundingMode.HALF_UP): BigDecimal =
        (volume.divide(step, 0, rounding) * step)
            .coerceIn(lowest, highest)
            .setScale(scale, RoundingMode.HALF_UP)

    /**
     * Сдвинуть объём на один шаг вверх (`direction > 0`) или вниз от текущего значения.
     * `volume == null` — возвращается нижняя граница.
     */
    fun step(volume: BigDecimal?, direction: Int): BigDecimal {
        // A value that is off the grid is snapped before the step is applied, so stepping 0.37 up
        // with step 0.1 gives 0.50 and not 0.47.
        val current = volume?.let(::normalize) ?: return normalize(lowest)
        val next = if (direction > 0) current + step else current - step
        // Clamping here makes stepping below lowest or above highest stay at that bound: with
        // lowest 0.10, step(0.10, -1) gives 0.0, which is clamped back to 0.10.
        return normalize(next)
    }

    /** Подпись объёма для поля ввода под точность шага. */
    fun format(volume: BigDecimal): String = volume.setScale(scale, RoundingMode.HALF_UP).toPlainString()

    /** Почему объём не годится — или `null`, если годится. */
    fun check(volume: BigDecimal?): VolumeError? = when {
        // The branches are tried in order, so a null, zero or negative value is INVALID before min
        // is compared.
        volume == null || volume.signum() <= 0 -> VolumeError.INVALID
        volume < min -> VolumeError.BELOW_MIN
        volume > max -> VolumeError.ABOVE_MAX
        // The step is counted from zero, not from min: with step 0.1, 0.25 leaves remainder 0.05
        // and is NOT_A_STEP.
        volume.remainder(step).signum() != 0 -> VolumeError.NOT_A_STEP
        else -> null
    }

    /**
     * Почему не годится объём закрытия части позиции с открытым объёмом `openVolume` —
     * или `null`, если годится.
     */
    fun checkClose(openVolume: BigDecimal, volume: BigDecimal?): VolumeError? = when {
        volume == null || volume.signum() <= 0 -> VolumeError.INVALID
        // The position's open volume is the upper bound here instead of max.
        volume > openVolume -> VolumeError.ABOVE_MAX
        // Example: open 1.00, min 0.10, volume 0.95 leaves 0.05 and gives REMAINDER_BELOW_MIN,
        // while volume 1.00 leaves zero and passes.
        volume.remainder(step).signum() != 0 -> VolumeError.NOT_A_STEP
        // Остаток меньше min не допускается; закрытие целиком (нулевой остаток) разрешено.
        (openVolume - volume).let { rest -> rest.signum() != 0 && rest < min } ->
            VolumeError.REMAINDER_BELOW_MIN
        else -> null
    }

    companion object {
        /** `null`, если какое-то значение не разбирается или шаг не положителен. */
        fun of(min: String, max: String, step: String): VolumeRules? {
            // Each parsed value shadows its string parameter, and any value that cannot be parsed
            // ends the call with null.
            val min = min.toDecimalOrNull() ?: return null
            val max = max.toDecimalOrNull() ?: return null
            // Шаг — делитель, поэтому нулевой или отрицательный не годится.
            val step = step.toDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return null
            // The order of min and max is not checked. If min is above max, highest is lifted to
            // lowest, so normalize always returns lowest.
            return VolumeRules(min, max, step)
        }
    }
}
