/*
 * Rates the last bar by running each fixed indicator over the whole series and turning its last
 * value, and sometimes the one before, into a vote. Votes go into a map keyed by indicator.
 * summaryOf then tallies them per category with groupOf, checks the moving-average minimum, and
 * averages the category scores into a verdict. An indicator whose value is NaN is left out of the
 * map instead of counted as neutral, so a short series lowers the vote counts.
 */
package com.brinolix.client.core.chartmath.rating

import com.brinolix.client.core.chartmath.indicators.AdxCalculator
import com.brinolix.client.core.chartmath.indicators.CciCalculator
import com.brinolix.client.core.chartmath.indicators.IchimokuCalculator
import com.brinolix.client.core.chartmath.indicators.IndicatorBuffers
import com.brinolix.client.core.chartmath.indicators.IndicatorKernel
import com.brinolix.client.core.chartmath.indicators.MaType
import com.brinolix.client.core.chartmath.indicators.MacdCalculator
import com.brinolix.client.core.chartmath.indicators.MomentumCalculator
import com.brinolix.client.core.chartmath.indicators.MovingAverageCalculator
import com.brinolix.client.core.chartmath.indicators.PriceSource
import com.brinolix.client.core.chartmath.indicators.RsiCalculator
import com.brinolix.client.core.chartmath.indicators.StochasticCalculator
import com.brinolix.client.core.chartmath.indicators.WilliamsRCalculator
import com.brinolix.client.core.chartmath.series.Bars
import kotlin.math.abs

/**
 * Technical rating computed from the chart's own bars: fixed SMA/EMA/Ichimoku and
 * RSI/Stochastic/CCI/ADX/Williams %R/Momentum/MACD evaluated at the last bar, each voting
 * buy / neutral / sell, tallied per category.
 *
 * Verdict thresholds on the −1…+1 score: `≥ 0.5` strong buy, `≥ 0.1` buy, `> −0.1` neutral,
 * `> −0.5` sell, else strong sell.
 */
object TechnicalRating {

    /** Minimum moving-average votes (of the 13) required to report a verdict. */
    const val MIN_MA_VOTES = 4

    /** Bars needed for a full rating. */
    const val BARS_NEEDED = 300

    /** Relative tolerance for "strictly greater" votes, so rounding noise reads as a tie. */
    private const val EPSILON = 1e-10

    /**
     * An empty series returns an all-empty summary with a null bar time. Every indicator then
     * recomputes its full series from new buffers, so the calls below do not depend on each other.
     */
    fun rate(bars: Bars): TechnicalSummary {
        val n = bars.size
        if (n == 0) return summaryOf(emptyMap(), null)
        val last = n - 1
        val close = bars.close(last)
        val votes = mutableMapOf<RatingIndicator, RatingVote>()
        // Null votes are dropped, so only indicators that produced a value appear in the map and
        // in the tallies.
        fun put(indicator: RatingIndicator, vote: RatingVote?) {
            if (vote != null) votes[indicator] = vote
        }

        // Moving averages: vote side of price for each SMA/EMA length, plus the Ichimoku baseline.
        // MA-vs-price side, shared by SMA/EMA/Ichimoku: NaN means no finite value at the evaluated bar.
        fun maVote(ma: Double): RatingVote? = when {
            // NaN is checked first because both comparisons are false for NaN, and it would
            // otherwise fall through to NEUTRAL.
            ma.isNaN() -> null
            // greater ignores differences within rounding tolerance, so a close that matches the
            // average reads as NEUTRAL.
            greater(close, ma) -> RatingVote.BUY
            greater(ma, close) -> RatingVote.SELL
            else -> RatingVote.NEUTRAL
        }

        // The index, not the length, selects the enum pair, so MA_LENGTHS and the enum order must
        // agree.
        MA_LENGTHS.forEachIndexed { index, length ->
            put(smaIndicator(index), maVote(lastValue(bars, MovingAverageCalculator(MaType.SMA, PriceSource.CLOSE, length), 1, 0)))
            put(emaIndicator(index), maVote(lastValue(bars, MovingAverageCalculator(MaType.EMA, PriceSource.CLOSE, length), 1, 0)))
        }
        // Ichimoku base line (26) at the last bar.
        put(RatingIndicator.ICHIMOKU_BASE_26, maVote(IchimokuCalculator.baseLine(bars, last, 26)))

        // RSI(14, close): below 30 and rising buys, above 70 and falling sells.
        val rsi = run(bars, RsiCalculator(PriceSource.CLOSE, 14), 1).plot(0)
        // Both the current and the previous RSI must be finite. For example, 28 after 25 is rising
        // below 30 and gives BUY. 28 after 31 gives NEUTRAL.
        put(
            RatingIndicator.RSI_14,
            vote(rsi, last) { r, prev ->
                when {
                    r < 30.0 && rising(r, prev) -> RatingVote.BUY
                    r > 70.0 && falling(r, prev) -> RatingVote.SELL
                    else -> RatingVote.NEUTRAL
                }
            },
        )

        // Stochastic %K vs %D: oversold/overbought context + which line is above.
        run(bars, StochasticCalculator(14, 3, 3), 2).let { stoch ->
            val k = stoch.plot(0)[last]
            // Only the last bar is used. The vote compares the two lines, not their direction over
            // time.
            val d = stoch.plot(1)[last]
            if (!k.isNaN() && !d.isNaN()) put(
                RatingIndicator.STOCH_14_3_3,
                when {
                    // These are plain comparisons, so k equal to d gives NEUTRAL. For example,
                    // k=15 and d=12 gives BUY, while k=15 and d=18 gives NEUTRAL.
                    k < 20.0 && d < 20.0 && k > d -> RatingVote.BUY
                    k > 80.0 && d > 80.0 && k < d -> RatingVote.SELL
                    else -> RatingVote.NEUTRAL
                },
            )
        }

        // CCI(20, hlc3): below −100 and rising buys, above 100 and falling sells.
        val cci = run(bars, CciCalculator(PriceSource.HLC3, 20), 1).plot(0)
        // For example, −120 after −150 is rising below −100 and gives BUY.
        put(
            RatingIndicator.CCI_20,
            vote(cci, last) { c, prev ->
                when {
                    c < -100.0 && rising(c, prev) -> RatingVote.BUY
                    c > 100.0 && falling(c, prev) -> RatingVote.SELL
                    else -> RatingVote.NEUTRAL
                }
            },
        )

        // ADX(14/14): trend strength > 20 gates the +DI/−DI direction.
        run(bars, AdxCalculator(14, 14), 3).let { adx ->
            val a = adx.plot(0)[last]
            // Plot 0 is read as strength, and plots 1 and 2 are read as the +DI and −DI
            // directions. The buffer is therefore sized for 3 plots.
            val plus = adx.plot(1)[last]
            val minus = adx.plot(2)[last]
            if (!a.isNaN() && !plus.isNaN() && !minus.isNaN()) put(
                RatingIndicator.ADX_14,
                when {
                    // A strength of exactly 20, or equal directions, gives NEUTRAL.
                    a > 20.0 && plus > minus -> RatingVote.BUY
                    a > 20.0 && plus < minus -> RatingVote.SELL
                    else -> RatingVote.NEUTRAL
                },
            )
        }

        // Williams %R(14): below −80 and rising buys, above −20 and falling sells.
        val williams = run(bars, WilliamsRCalculator(14), 1).plot(0)
        // For example, −85 after −90 is rising below −80 and gives BUY. −15 after −10 is falling
        // above −20 and gives SELL.
        put(
            RatingIndicator.WILLIAMS_R_14,
            vote(williams, last) { w, prev ->
                when {
                    w < -80.0 && rising(w, prev) -> RatingVote.BUY
                    w > -20.0 && falling(w, prev) -> RatingVote.SELL
                    else -> RatingVote.NEUTRAL
                }
            },
        )

        // Momentum(10): rising value buys, falling value sells.
        val mom = run(bars, MomentumCalculator(PriceSource.CLOSE, 10), 1).plot(0)
        // There is no level threshold here: any change beyond the tolerance casts a vote.
        put(
            RatingIndicator.MOMENTUM_10,
            vote(mom, last) { m, prev ->
                when {
                    rising(m, prev) -> RatingVote.BUY
                    falling(m, prev) -> RatingVote.SELL
                    else -> RatingVote.NEUTRAL
                }
            },
        )

        // MACD(12,26,9): MACD line vs signal line.
        run(bars, MacdCalculator(PriceSource.CLOSE, 12, 26, 9), 3).let { macd ->
            val line = macd.plot(1)[last]
            // Plots 1 and 2 are read as the MACD line and the signal line, so 3 plots are
            // allocated.
            val signal = macd.plot(2)[last]
            if (!line.isNaN() && !signal.isNaN()) put(
                RatingIndicator.MACD_12_26_9,
                when {
                    greater(line, signal) -> RatingVote.BUY
                    greater(signal, line) -> RatingVote.SELL
                    else -> RatingVote.NEUTRAL
                },
            )
        }

        // The bar time is taken from the same bar that all the votes were evaluated at.
        return summaryOf(votes, bars.time(last))
    }

    /**
     * The bands are asymmetric at their edges: 0.1 gives BUY, −0.1 gives SELL and −0.5 gives
     * STRONG_SELL. RatingGroup.verdict also uses this function.
     */
    fun verdictOf(score: Double): RatingVerdict = when {
        score >= 0.5 -> RatingVerdict.STRONG_BUY
        score >= 0.1 -> RatingVerdict.BUY
        score > -0.1 -> RatingVerdict.NEUTRAL
        score > -0.5 -> RatingVerdict.SELL
        else -> RatingVerdict.STRONG_SELL
    }

    /**
     * The summary: per-category tallies and a total score.
     *  - [TechnicalSummary.total] averages the moving-average and oscillator scores, or is the
     *    moving-average score alone when no oscillator voted.
     *  - `total` is 0 (verdict NOT_ENOUGH_DATA) when there are fewer than [MIN_MA_VOTES]
     *    moving-average votes — still surfacing the partial groups for the UI.
     */
    fun summaryOf(votes: Map<RatingIndicator, RatingVote>, barTime: Long?): TechnicalSummary {
        val ma = groupOf(votes, RatingGroupKind.MOVING_AVERAGES)
        val osc = groupOf(votes, RatingGroupKind.OSCILLATORS)
        // The moving-average minimum is checked before any averaging. Oscillator votes are still
        // returned, but they cannot produce a verdict on their own.
        if (ma.votes < MIN_MA_VOTES) {
            return TechnicalSummary(0.0, RatingVerdict.NOT_ENOUGH_DATA, ma, osc, votes, barTime)
        }
        // Both categories weigh the same no matter how many votes each has. For example, an MA
        // score of 8/13 ≈ 0.615 and an oscillator score of 1/7 ≈ 0.143 average to ≈ 0.379, which
        // is BUY.
        val total = if (osc.votes > 0) (ma.score + osc.score) / 2.0 else ma.score
        return TechnicalSummary(total, verdictOf(total), ma, osc, votes, barTime)
    }

    private fun groupOf(votes: Map<RatingIndicator, RatingVote>, kind: RatingGroupKind): RatingGroup {
        var buy = 0
        var neutral = 0
        var sell = 0
        // Map keys are unique, so each indicator is counted at most once.
        for ((indicator, vote) in votes) {
            if (indicator.group != kind) continue
            when (vote) {
                RatingVote.BUY -> buy++
                RatingVote.NEUTRAL -> neutral++
                RatingVote.SELL -> sell++
            }
        }
        return RatingGroup(buy, neutral, sell)
    }

    // SMA/EMA enum positions interleave (SMA then EMA per length).
    private fun smaIndicator(index: Int) = RatingIndicator.entries[index * 2]
    /**
     * This relies on the interleaved enum layout. For example, index 5 gives entries[11], which is
     * EMA_200.
     */
    private fun emaIndicator(index: Int) = RatingIndicator.entries[index * 2 + 1]

    /** A two-input (latest + previous) vote rule; returns null when either value is warm-up NaN. */
    private fun vote(values: DoubleArray, last: Int, rule: (Double, Double) -> RatingVote): RatingVote? {
        // With a single bar there is no previous value to compare against.
        if (last < 1) return null
        val current = values[last]
        val previous = values[last - 1]
        // Warm-up NaN on either side returns null so that the rule never compares against NaN.
        if (current.isNaN() || previous.isNaN()) return null
        return rule(current, previous)
    }

    /**
     * Both directions go through greater, so values equal within the tolerance are neither rising
     * nor falling.
     */
    private fun rising(current: Double, previous: Double) = greater(current, previous)

    private fun falling(current: Double, previous: Double) = greater(previous, current)

    private fun greater(a: Double, b: Double): Boolean {
        // The tolerance scales with magnitude. For 100.0 against 100.000000005, the threshold is
        // about 1e-8, so the 5e-9 gap counts as a tie. The 1e-12 floor keeps the threshold at
        // 1e-22 near zero, and NaN always yields false.
        val scale = maxOf(abs(a), abs(b), 1e-12)
        return a - b > scale * EPSILON
    }

    private fun run(bars: Bars, calculator: IndicatorKernel, plots: Int): IndicatorBuffers {
        // Buffers are new on each call and sized from the plot count and the calculator's
        // auxCount.
        val buffers = IndicatorBuffers(plots, calculator.auxCount)
        calculator.compute(bars, 0, buffers)
        return buffers
    }

    /**
     * The whole series is computed even though only the value at the last bar is returned.
     */
    private fun lastValue(bars: Bars, calculator: IndicatorKernel, plots: Int, plot: Int): Double =
        run(bars, calculator, plots).plot(plot)[bars.size - 1]

    /**
     * The order must match the SMA/EMA pair order in RatingIndicator.
     */
    private val MA_LENGTHS = intArrayOf(10, 20, 30, 50, 100, 200)
}

/** Rates the last bar of [bars]; the top-level entry to [TechnicalRating.rate]. */
fun summarize(bars: Bars): TechnicalSummary = TechnicalRating.rate(bars)
