/*
 * Stateless helpers that the calculators call once per bar index. Every window helper rescans its
 * whole window, and the recursive average also reads its own earlier outputs, so buffers must be
 * filled in ascending index order.
 */
package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.series.Bars
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Shared rolling-window helpers for the indicator calculators.
 *
 * Each helper evaluates the window of `n` bars ending at index `i`. The moving averages and
 * [highest]/[lowest] return [Double.NaN] when there are not yet `n` bars (`i < n - 1`);
 * [sma] and [wma] also return NaN when the window contains a NaN. O(n) scan per bar.
 */
internal object Window {
    /** Simple moving average of `src[j]` for `j ∈ (i - n, i]`. */
    fun sma(
        src: DoubleArray,
        i: Int,
        n: Int,
    ): Double {
        // The n <= 0 guard also prevents a division by zero. A window holding any NaN yields NaN,
        // which is how warm-up NaNs carry through chained averages.
        if (n <= 0 || i < n - 1) return Double.NaN
        var sum = 0.0
        for (j in (i - n + 1)..i) {
            val v = src[j]
            if (v.isNaN()) return Double.NaN
            sum += v
        }
        return sum / n
    }

    /** Linearly-weighted moving average of `src[j]` for `j ∈ (i - n, i]` (newest weighed heaviest). */
    fun wma(
        src: DoubleArray,
        i: Int,
        n: Int,
    ): Double {
        if (n <= 0 || i < n - 1) return Double.NaN
        var sum = 0.0
        var w = 1.0
        for (j in (i - n + 1)..i) {
            val v = src[j]
            if (v.isNaN()) return Double.NaN
            sum += v * w
            w += 1.0
        }
        // Weights run 1..n and sum to n(n+1)/2; e.g. n=3 over 1, 2, 3 gives (1 + 4 + 9)/6 ≈ 2.333.
        return sum / ((n + 1) * n / 2.0)
    }

    /** Population standard deviation of `src[j]` for `j ∈ (i - n, i]` around a precomputed [mean]. */
    fun stdev(
        src: DoubleArray,
        i: Int,
        n: Int,
        mean: Double,
    ): Double {
        // There is no window-length check here: callers pass a mean that is NaN until the window
        // fills, as sma returns, which keeps j from going negative.
        if (mean.isNaN()) return Double.NaN
        var sumSq = 0.0
        for (j in (i - n + 1)..i) {
            val d = src[j] - mean
            sumSq += d * d
        }
        // Divides by n, not n - 1; e.g. 1, 2, 3 with mean 2 gives sqrt(2/3) ≈ 0.816.
        return sqrt(sumSq / n)
    }

    /** Population mean absolute deviation of `src[j]` for `j ∈ (i - n, i]` around a precomputed [mean]. */
    fun meanDeviation(
        src: DoubleArray,
        i: Int,
        n: Int,
        mean: Double,
    ): Double {
        // Same precondition as stdev: a NaN mean is the only guard against a short window.
        if (mean.isNaN()) return Double.NaN
        var sumAbs = 0.0
        for (j in (i - n + 1)..i) sumAbs += abs(src[j] - mean)
        return sumAbs / n
    }

    /** Highest high over bars `j ∈ (i - n, i]`. */
    fun highest(
        bars: Bars,
        i: Int,
        n: Int,
    ): Double {
        if (n <= 0 || i < n - 1) return Double.NaN
        var hi = bars.high(i - n + 1)
        // With n = 1 this range is empty and the result is just the high of bar i.
        for (j in (i - n + 2)..i) hi = max(hi, bars.high(j))
        return hi
    }

    /** Lowest low over bars `j ∈ (i - n, i]`. */
    fun lowest(
        bars: Bars,
        i: Int,
        n: Int,
    ): Double {
        if (n <= 0 || i < n - 1) return Double.NaN
        var lo = bars.low(i - n + 1)
        for (j in (i - n + 2)..i) lo = min(lo, bars.low(j))
        return lo
    }

    /**
     * Recursive moving average.
     *
     * While the previous output `out[i-1]` is NaN (or at `i == 0`) it returns the SMA of the `n`
     * bars ending at `i`; after that `src[i] * alpha + out[i-1] * (1 - alpha)`. With
     * `alpha = 2/(n+1)` this is the EMA; with `alpha = 1/n` it is the Wilder / SMMA.
     *
     * It reads its own previously-computed value from [out], so callers must walk `i` ascending.
     */
    fun recursive(
        src: DoubleArray,
        out: DoubleArray,
        i: Int,
        n: Int,
        alpha: Double,
    ): Double {
        val prev = if (i > 0) out[i - 1] else Double.NaN
        // A NaN previous output, including one caused by a NaN input, makes this call reseed with
        // the SMA, so the average restarts once n non-NaN values follow.
        if (prev.isNaN()) {
            // Seed with the plain SMA.
            return sma(src, i, n)
        }
        val v = src[i]
        // E.g. emaAlpha(9) = 0.2, a previous value of 10 and an input of 15 give 15·0.2 + 10·0.8 =
        // 11.
        return v * alpha + (1.0 - alpha) * prev
    }

    /** EMA smoothing factor for period [n]: `2 / (n + 1)`. */
    fun emaAlpha(n: Int): Double = 2.0 / (n + 1).toDouble()

    /** Wilder / SMMA smoothing factor for period [n]: `1 / n`. */
    fun rmaAlpha(n: Int): Double = 1.0 / n.toDouble()

    /**
     * Dispatch a moving-average [type] over `src[j]` for `j ∈ (i - n, i]`; [out] holds the
     * previous outputs that the EMA reads as its running state.
     */
    fun ma(
        type: MaType,
        src: DoubleArray,
        out: DoubleArray,
        i: Int,
        n: Int,
    ): Double =
        when (type) {
            MaType.SMA -> sma(src, i, n)
            // The EMA branch treats out as its state, so out must be the buffer that receives
            // these results.
            MaType.EMA -> recursive(src, out, i, n, emaAlpha(n))
            MaType.WMA -> wma(src, i, n)
        }

    /**
     * True range for bar `i`. `firstBarRange` controls bar 0 (no previous close):
     * true → `high - low`; false → NaN. For `i > 0` it is
     * `max(high - low, |high - prevClose|, |low - prevClose|)`.
     */
    fun trueRange(
        bars: Bars,
        i: Int,
        firstBarRange: Boolean,
    ): Double {
        val hl = bars.high(i) - bars.low(i)
        if (i == 0) return if (firstBarRange) hl else Double.NaN
        val prevClose = bars.close(i - 1)
        // E.g. high 12, low 10 and previous close 8 give max(2, 4, 2) = 4, capturing the gap.
        return max(hl, max(abs(bars.high(i) - prevClose), abs(bars.low(i) - prevClose)))
    }

    /** Writes the [source] value of each bar into [into] for `i ∈ [from, size)`. */
    fun copySource(
        bars: Bars,
        source: PriceSource,
        from: Int,
        into: DoubleArray,
    ) {
        val n = bars.size
        // Entries before from are left as they were.
        for (i in from until n) into[i] = source.valueAt(bars, i)
    }
}
