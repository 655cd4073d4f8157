/*
 * Fills the parallel arrays prices and labels with ticks for a PriceMapping under a
 * PriceTransform, together with count and decimals. compute takes one of three paths: percent or
 * indexed ticks on a nice grid in label space mapped back to prices, log ticks spaced by a
 * constant ratio, or linear ticks on a nice price grid. clear and add instead build a manual tick
 * set in the same arrays. Only the first count entries are valid, and each index pairs a price
 * with its label.
 */
package com.brinolix.client.core.chartmath.scale

import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow

/**
 * **Тики ценовой шкалы**: раскладка под режим [PriceTransform]. Число знаков тика = decimals
 * его подписи. Лог-тики строятся, только если режим LOG, мэппинг логарифмический и
 * high/low > [LOG_LINEAR_LIMIT].
 *
 * [compute] пишет в собственные массивы без аллокаций.
 */
class PriceTicks(capacity: Int = 64) {

    /** Лог-тики включаются, если high/low > [LOG_LINEAR_LIMIT] и мэппинг логарифмический. */
    private companion object {
        @Deprecated("log ticks threshold") const val LOG_LINEAR_LIMIT = 1.5

        @Deprecated("price formatStore") const val LABEL_DECIMALS = 2
    }

    /** Цены тиков (вход для [PriceMapping.y]). */
    val prices = DoubleArray(capacity)

    /** Подпись каждого тика: для PERCENT/INDEXED100 относительно базовой цены; иначе как [prices]. */
    val labels = DoubleArray(capacity)

    /** Число знаков подписей последней выборки. */
    var decimals = 0
        private set
    var count = 0
        private set

    /**
     * Пере-вычислить тики по текущему мэппингу: [targetCount] — желаемое число тиков.
     * [base] — базовая цена для PERCENT/INDEXED100 (≤0 → подписи как цены).
     * [priceDecimals] — число знаков самой цены.
     */
    @Suppress("MagicNumber", "ReturnCount")
    fun compute(
        mapping: PriceMapping, transform: PriceTransform, base: Double,
        targetCount: Int, priceDecimals: Int,
        minSpacingPx: Float = 0f,
    ) {
        count = 0
        // Ordering low and high and taking the absolute pixel span keep the step math positive.
        val lo = minOf(mapping.low, mapping.high)
        val hi = maxOf(mapping.low, mapping.high)
        val spanPx = kotlin.math.abs(mapping.bottom - mapping.top)
        // minSpacingPx>0: шаг подбирается по пиксельной высоте пана, чтобы соседние тики
        // отстояли не меньше чем на minSpacingPx.
        val dense = minSpacingPx > 0f && spanPx > 0f
        when {
            (transform == PriceTransform.PERCENT || transform == PriceTransform.INDEXED_100) && base > 0.0 -> {
                // Шаг на «красивой» сетке подписей (не больше 2 знаков), цены тиков — обратным преобразованием.
                val pLo = PriceScaleMath.labelValue(lo, transform, base)
                val pHi = PriceScaleMath.labelValue(hi, transform, base)
                // Here label decimals are capped at 2. Example: PERCENT with base 100 over 95..110
                // gives labels -5..10. With 5 target ticks the step is 5, so the labels are -5, 0,
                // 5 and 10 and the prices are 95, 100, 105 and 110.
                val step = if (dense) NiceScale.stepForHeight(pHi - pLo, spanPx, minSpacingPx, 2)
                else NiceScale.niceStep(pHi - pLo, targetCount, 2)
                decimals = NiceScale.decimalsOf(step).coerceAtMost(2)
                count = NiceScale.ticks(pLo, pHi, step, labels)
                for (i in 0 until count) prices[i] = PriceScaleMath.priceOfLabel(labels[i], transform, base)
            }
            // Log ranges narrower than the limit fall through to linear ticks.
            transform == PriceTransform.LOG && mapping.log && hi / lo > LOG_LINEAR_LIMIT -> {
                logTicks(mapping, targetCount, priceDecimals)
            }
            else -> {
                val step = if (dense) NiceScale.stepForHeight(hi - lo, spanPx, minSpacingPx, priceDecimals)
                else NiceScale.niceStep(hi - lo, targetCount, priceDecimals)
                // Labels use priceDecimals even when the step needs fewer digits.
                decimals = priceDecimals
                count = NiceScale.ticks(lo, hi, step, prices)
                for (i in 0 until count) labels[i] = prices[i]
            }
        }
    }

    /** Сбросить тики и задать число знаков подписей. */
    fun clear(decimals: Int) {
        count = 0
        this.decimals = decimals
    }

    /**
     * Добавить тик со значением [value] (подпись = значение). NaN, повторы и переполнение
     * буфера игнорируются.
     */
    @Suppress("LoopWithTooManyJumpStatements")
    fun add(value: Double) {
        if (count >= prices.size || value.isNaN()) return
        var i = 0
        while (i < count) {
            // Duplicates are found only by exact equality, through a linear scan over the current
            // ticks.
            if (prices[i] == value) return
            i++
        }
        prices[count] = value
        labels[count] = value
        count++
    }

    private fun logTicks(mapping: PriceMapping, targetCount: Int, priceDecimals: Int) {
        decimals = priceDecimals
        val n = maxOf(2, targetCount)
        // Example: high/low 16 with n 4 gives ratio 2, so the raw ticks are low times 1, 2, 4, 8
        // and 16.
        val ratio = (mapping.high / mapping.low).pow(1.0 / n)   // мультипликативный шаг между тиками
        var last = Double.NaN
        for (k in 0..n) {
            if (count >= prices.size) return
            val raw = mapping.low * ratio.pow(k.toDouble())
            // Шаг округления пропорционален цене: «красивый» шаг от расстояния до следующего тика.
            val nice = NiceScale.niceStep((ratio - 1.0) * raw, 1, priceDecimals)
            // A step of twice the tick or more would round it to zero; the tick's own decade is
            // used then.
            val step = if (nice >= 2 * raw) 10.0.pow(floor(log10(raw))) else nice
            // Each raw tick snaps to a nice step sized by the gap to the next tick. Values outside
            // low..high, or equal to the previous accepted value, are dropped.
            val p = Math.rint(raw / step) * step
            if (!(p < mapping.low) && !(p > mapping.high) && p != last) {
                prices[count] = p
                labels[count] = p
                count++
                last = p
            }
        }
    }
}
