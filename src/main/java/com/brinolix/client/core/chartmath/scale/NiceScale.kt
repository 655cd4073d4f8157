/*
 * Picks nice tick steps (1, 2, 2.5, 5 or 10 times a power of ten) and writes ticks that are whole
 * multiples of a step into a caller-supplied array. niceAtLeast is the shared primitive. niceStep
 * feeds it a span divided by a tick count, and stepForHeight feeds it a pixel spacing converted
 * into a span. The maxDecimals variants reject steps finer than the decimal cap, and decimalsOf
 * tells ticks how far to round.
 */
package com.brinolix.client.core.chartmath.scale

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.roundToLong

/**
 * **«Красивые» шаги тиков и целые границы.**
 * «Красивый» шаг = 1·10ⁿ / 2·10ⁿ / 2.5·10ⁿ / 5·10ⁿ → подписи не дрожат и попадают на круглые
 * уровни; границы тиков = целые кратные шага.
 *
 * Все методы аллокацию не делают: тики пишутся в переданный вызывающим массив.
 */
@Suppress("TooManyFunctions")
object NiceScale {

    /** Коэффициент «разреженности» подписей: минимальная попиксельная дистанция между
     *  соседними ценовыми подписями = DENSE_LABEL_FACTOR × текстовая высота плашки. */
    const val DENSE_LABEL_FACTOR = 2.5f

    /** Минимальная попиксельная дистанция между соседними **ценовыми подписями**. */
    fun denseLabelSpacing(textHeightPx: Float): Float = DENSE_LABEL_FACTOR * textHeightPx

    /**
     * Целевое число тиков для высоты пана [paneHeightPx] при шаге сетки [tickSpacingPx].
     * Минимум 2 тика.
     */
    fun targetTickCount(paneHeightPx: Float, tickSpacingPx: Float): Int {
        if (tickSpacingPx <= 0f) return 2
        // Example: a 500-pixel pane with 80-pixel spacing yields 6, since integer truncation
        // rounds down.
        return max(2, (paneHeightPx / tickSpacingPx).toInt())
    }

    /**
     * «Красивый» шаг: ближайший вверх к `span / targetTicks` из множества {1,2,2.5,5,10}·10ⁿ.
     * @param span    диапазон значений
     * @param targetTicks целевое число тиков
     */
    fun niceStep(span: Double, targetTicks: Int): Double {
        // Invalid input falls back to a step of 1.
        if (span <= 0.0 || targetTicks <= 0 || span.isNaN() || span.isInfinite()) return 1.0
        return niceAtLeast(span / targetTicks)
    }

    /**
     * «Красивый» шаг с потолком точности: [niceStep], но не мельче 10^−[maxDecimals]. Если у
     * шага больше [maxDecimals] знаков после запятой — берётся «красивый» шаг от 1.5× кандидата.
     */
    fun niceStep(span: Double, targetTicks: Int, maxDecimals: Int): Double {
        val floorStep = Math.pow(10.0, -maxDecimals.toDouble())
        val candidate = max(niceStep(span, targetTicks), floorStep)
        // Example with maxDecimals 2: a candidate of 0.025 has three decimals, so the result is
        // the nice step of 0.0375, which is 0.05.
        val result = if (decimalsOf(candidate) > maxDecimals) niceStep(candidate * 1.5, 1) else candidate
        return max(result, floorStep)
    }

    /**
     * «Красивый» шаг для **заданной высоты** пана: соседние тики на [heightPx] отстоят не меньше
     * чем на [minSpacingPx]. Шаг не мельче 10^−[maxDecimals]; если у шага больше [maxDecimals]
     * знаков — берётся «красивый» шаг от 1.5× кандидата.
     */
    fun stepForHeight(span: Double, heightPx: Float, minSpacingPx: Float, maxDecimals: Int): Double {
        val floorStep = Math.pow(10.0, -maxDecimals.toDouble())
        if (span <= 0.0 || heightPx <= 0f || minSpacingPx <= 0f || span.isNaN() || span.isInfinite()) {
            return max(1.0, floorStep)
        }
        // The value span per pixel times the minimum spacing is the smallest allowed step. Span
        // 10, height 400 and spacing 50 give 1.25, which rounds up to 2, so ticks sit 80 pixels
        // apart.
        val candidate = max(niceAtLeast(span * minSpacingPx / heightPx), floorStep)
        val result = if (decimalsOf(candidate) > maxDecimals) niceAtLeast(candidate * 1.5) else candidate
        return max(result, floorStep)
    }

    /** Наименьший «красивый» шаг (1/2/2.5/5·10ⁿ) ≥ [raw] (внутренний примитив [niceStep]/[stepForHeight]). */
    @Suppress("MagicNumber")
    private fun niceAtLeast(raw: Double): Double {
        if (raw <= 0.0 || raw.isNaN() || raw.isInfinite()) return 1.0
        // Splits raw into a mantissa in [1, 10) and a power of ten. 0.37 becomes 3.7 × 0.1 and
        // rounds up to 5 × 0.1 = 0.5, while 7.3 rounds up to 10. The 1e-9 slack keeps a mantissa
        // of 2 plus float noise at 2 rather than 2.5.
        val pow10 = Math.pow(10.0, floor(log10(raw)))
        val frac = raw / pow10
        val mult = when {
            frac <= 1.0 + 1e-9 -> 1.0
            frac <= 2.0 + 1e-9 -> 2.0
            frac <= 2.5 + 1e-9 -> 2.5
            frac <= 5.0 + 1e-9 -> 5.0
            else -> 10.0
        }
        return mult * pow10
    }

    /** Число десятичных знаков шага (для форматирования подписи). Для шага 0.01 → 2. */
    @Suppress("MagicNumber")
    fun decimalsOf(step: Double): Int {
        if (step <= 0.0 || step.isNaN() || step.isInfinite()) return 0
        var d = 0
        var s = step
        // Ищем минимальное d, при котором step·10^d практически целое (не больше 12 знаков).
        while (d < 12 && abs(s - s.roundToLong()) > maxOf(1.0, s) * 1e-9) { s *= 10.0; d++ }
        return d
    }

    /**
     * Генерит тики в [low:high]: целые кратные [step]. Пишет в [out], возвращает число тиков
     * (≤ out.size). Значения округляются до [decimalsOf]`(step)` знаков,
     * чтобы не показывать хвостовой шум (0.1+0.2-артефакты).
     */
    @Suppress("MagicNumber")
    fun ticks(low: Double, high: Double, step: Double, out: DoubleArray): Int {
        if (step <= 0.0 || low > high || step.isNaN()) return 0
        // This is the index of the first multiple at or above low, and subtracting 1e-9 keeps
        // float noise from skipping a low that is itself a multiple. Example: low 0.95, high 1.32
        // and step 0.1 give k 10 and the ticks 1.0, 1.1, 1.2 and 1.3.
        var k = kotlin.math.ceil(low / step - 1e-9)
        val decimals = decimalsOf(step)
        val scale = Math.pow(10.0, decimals.toDouble())
        var n = 0
        while (n < out.size) {
            // Rounding to the step's own decimals turns 3 × 0.1 = 0.30000000000000004 into 0.3.
            val v = (k * step * scale).roundToLong() / scale   // снять float-шум до decimals-точности
            // The small slack lets high itself become a tick despite float noise, and the loop
            // also stops once out is full.
            if (v > high + step * 1e-9) break
            out[n] = v
            n++
            k++
        }
        return n
    }
}
