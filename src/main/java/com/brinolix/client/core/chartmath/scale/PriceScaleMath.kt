/*
 * Transforms a price range [low, high] without allocating, writing the new bounds into out[0] and
 * out[1]. autoRange fits the data with padding at both edges, scale zooms around the midpoint and
 * shift pans. When log is on and low is positive, the arithmetic runs on natural logs and the
 * results are exponentiated back. labelValue and priceOfLabel convert between a price and its
 * PERCENT or INDEXED_100 label.
 */
package com.brinolix.client.core.chartmath.scale

/**
 * **Чистая математика ценовой шкалы**: безаллокационные преобразования диапазона
 * `[low,high]` (авто-диапазон, масштаб, сдвиг) в линейном или лог-пространстве и
 * перевод цены в подпись шкалы и обратно.
 */
object PriceScaleMath {

    /** Доля паддинга на край по умолчанию; на маленьких экранах поднимается (не выше 0.4). */
    const val PADDING_SHARE = 0.10

    /** Guard нулевого диапазона: ±0.1% от значения / единица для 0. */
    private const val FLAT_SHARE = 0.001

    /**
     * Диапазон от сырых min/max + паддинг по краям: доля итогового окна на край не меньше
     * [PADDING_SHARE] и не меньше [minPaddingPx]/[heightPx] (но не больше 0.4). [log] — считать
     * паддинг в лог-пространстве (только при положительном минимуме). Пишет в
     * [out] = [newLow, newHigh].
     */
    @Suppress("MagicNumber")
    fun autoRange(
        dataLow: Double, dataHigh: Double, heightPx: Float, minPaddingPx: Float,
        log: Boolean, out: DoubleArray,
    ) {
        // Вырожденный диапазон (low>=high): раздуть отрезок вокруг значения;
        // для 0 или нечислового значения — на ±1 вокруг 0.
        var lo = dataLow
        var hi = dataHigh
        if (!(hi > lo)) {
            // A NaN or infinite low fails this check and the anchor becomes 0. Example: flat data
            // at 50 gives a pad of 0.05 and the range 49.95..50.05.
            val anchor = if (kotlin.math.abs(lo) <= Double.MAX_VALUE) lo else 0.0
            val pad = if (anchor != 0.0) kotlin.math.abs(anchor) * FLAT_SHARE else 1.0
            lo = anchor - pad
            hi = anchor + pad
        }
        // Доля паддинга: не меньше PADDING_SHARE и достаточна, чтобы дать минимум px над/под.
        val padShare = if (heightPx > 0f) {
            // The 0.40 cap keeps 1 − 2·padShare positive for the span formula below.
            kotlin.math.min(0.40, kotlin.math.max(PADDING_SHARE, minPaddingPx.toDouble() / heightPx))
        } else {
            PADDING_SHARE
        }
        val useLog = log && lo > 0.0
        val l = if (useLog) kotlin.math.ln(lo) else lo
        val h = if (useLog) kotlin.math.ln(hi) else hi
        // Итоговое окно такое, что padShare его ширины приходится на каждый край.
        val span = (h - l) / (1.0 - 2.0 * padShare)
        val extra = span * padShare
        val nl = l - extra
        val nh = h + extra
        out[0] = if (useLog) kotlin.math.exp(nl) else nl
        out[1] = if (useLog) kotlin.math.exp(nh) else nh
    }

    /** Масштабирование диапазона вокруг центра в [factor] раз. В лог-пространстве — мультипликативно. */
    @Suppress("MagicNumber")
    fun scale(low: Double, high: Double, factor: Double, log: Boolean, out: DoubleArray) {
        val useLog = log && low > 0.0
        val l = if (useLog) kotlin.math.ln(low) else low
        val h = if (useLog) kotlin.math.ln(high) else high
        val mid = (l + h) / 2.0
        // Example: 90..110 with factor 0.5 gives midpoint 100, half-width 5 and the result
        // 95..105, while a factor above 1 widens the range.
        val span = (h - l) / 2.0 * factor
        val nl = mid - span
        val nh = mid + span
        out[0] = if (useLog) kotlin.math.exp(nl) else nl
        out[1] = if (useLog) kotlin.math.exp(nh) else nh
    }

    /**
     * Сдвиг диапазона на [fraction] его ширины (в лог-пространстве при лог-режиме).
     */
    @Suppress("MagicNumber")
    fun shift(low: Double, high: Double, fraction: Double, log: Boolean, out: DoubleArray) {
        val useLog = log && low > 0.0
        val l = if (useLog) kotlin.math.ln(low) else low
        val h = if (useLog) kotlin.math.ln(high) else high
        // Example: 100..200 with fraction 0.1 moves both ends by 10, giving 110..210; in log mode
        // the move is multiplicative.
        val d = (h - l) * fraction
        val nl = l + d
        val nh = h + d
        out[0] = if (useLog) kotlin.math.exp(nl) else nl
        out[1] = if (useLog) kotlin.math.exp(nh) else nh
    }

    /** Цена → подпись шкалы по режиму (PERCENT/INDEXED100 относительно [base]; иначе как есть). */
    fun labelValue(price: Double, transform: PriceTransform, base: Double): Double = when (transform) {
        // Example with base 100: price 110 gives 10 in PERCENT and 110 in INDEXED_100, and a
        // non-positive base yields 0.
        PriceTransform.PERCENT -> if (base > 0.0) (price / base - 1.0) * 100.0 else 0.0
        PriceTransform.INDEXED_100 -> if (base > 0.0) price / base * 100.0 else 0.0
        else -> price
    }

    /** Обратное к [labelValue]: подпись тика → исходная цена. */
    fun priceOfLabel(value: Double, transform: PriceTransform, base: Double): Double = when (transform) {
        // With base 100, the PERCENT label 10 maps back to price 110.
        PriceTransform.PERCENT -> base * (1.0 + value / 100.0)
        PriceTransform.INDEXED_100 -> base * value / 100.0
        else -> value
    }
}
