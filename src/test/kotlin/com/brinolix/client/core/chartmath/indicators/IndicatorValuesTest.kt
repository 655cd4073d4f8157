/*
 * Every indicator of the registry on the known series, through the engine as the chart runs it:
 * each plot's value at chosen bars against the textbook formula (SMA-seeded EMA and Wilder
 * averages, population deviations, Ichimoku's spans ahead and lagging line behind, the session
 * VWAP with its bands), worked out by hand from the series.
 */
package com.brinolix.client.core.chartmath.indicators

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The expected numbers come from KnownSeries by hand: SMA length 3 at bar 11 is (12.4 + 11.8 +
 * 12.2) / 3 = 12.1333. The Bollinger upper band adds twice the population deviation of those
 * closes, 2 × 0.24944, to reach 12.6322.
 */
class IndicatorValuesTest {

    /** One expected value: [plot] of the indicator at [bar]. */
    private data class Value(val plot: String, val bar: Int, val expected: Double)

    /**
     * One config with any number of expected values. A NaN expectation checks that a plot is still
     * warming up; SMA at bar 1 has only two of its three closes.
     */
    private class Case(val config: IndicatorConfig, vararg val values: Value)

    /**
     * More traced numbers: EMA at bar 2 is its SMA seed 34 / 3. WMA weights the last three closes
     * 1, 2, 3 for 72.6 / 6 = 12.1. WILLR is (13.1 − 12.2) / (13.1 − 11.5) = −56.25. MOM is 12.2 −
     * 12.8. Ichimoku's tenkan (12.6 + 11.5) / 2 and kijun (13.1 + 11.5) / 2 average into spanA
     * 12.175 at bar 13, past the last bar. PSAR flips at bar 5 to the earlier high 12.5, then
     * steps 0.02 × (9.0 − 12.5) to 12.43.
     */
    private val cases = listOf(
        Case(KnownSeries.config("sma", "SMA", mapOf("length" to 3)), Value("ma", 11, 12.133333333333335), Value("ma", 1, Double.NaN)),
        Case(KnownSeries.config("ema", "EMA", mapOf("length" to 3)), Value("ma", 11, 12.125651041666666), Value("ma", 2, 11.333333333333334)),
        Case(KnownSeries.config("wma", "WMA", mapOf("length" to 3)), Value("ma", 11, 12.1)),
        Case(
            KnownSeries.config("bb", "BB", mapOf("length" to 3)),
            Value("basis", 11, 12.133333333333335), Value("upper", 11, 12.632220984903192), Value("lower", 11, 11.634445681763477),
        ),
        Case(
            KnownSeries.config("kc", "KC", mapOf("length" to 3, "atrLength" to 3)),
            Value("basis", 11, 12.125651041666666), Value("upper", 11, 14.16398530642983), Value("lower", 11, 10.087316776903503),
        ),
        Case(
            KnownSeries.config("ichimoku", "ICHIMOKU", mapOf("conversion" to 2, "base" to 3, "spanB" to 4, "displacement" to 3)),
            Value("tenkan", 11, 12.05), Value("kijun", 11, 12.3), Value("chikou", 9, 12.2),
            Value("spanA", 13, 12.175), Value("spanB", 13, 12.3),
        ),
        Case(
            KnownSeries.config("psar", "PSAR"),
            Value("sar", 4, 9.2744), Value("sar", 5, 12.5), Value("sar", 6, 12.43), Value("sar", 7, 9.0), Value("sar", 11, 9.676297408),
        ),
        Case(
            KnownSeries.config("vwap", "VWAP"),
            Value("vwap", 11, 11.502850877192984), Value("upper", 11, 12.283744278418899), Value("lower", 11, 10.721957475967068),
        ),
        Case(KnownSeries.config("rsi", "RSI", mapOf("length" to 3)), Value("rsi", 11, 58.39703409264636), Value("rsi", 2, Double.NaN)),
        Case(
            KnownSeries.config("macd", "MACD", mapOf("fast" to 2, "slow" to 3, "signal" to 2)),
            Value("hist", 11, -0.004627484077489396), Value("macd", 11, 0.010398679751139284), Value("signal", 11, 0.01502616382862868),
        ),
        Case(
            KnownSeries.config("stoch", "STOCH", mapOf("k" to 3, "kSmooth" to 2, "d" to 2)),
            Value("k", 11, 28.541666666666686), Value("d", 11, 33.393640350877234),
        ),
        Case(KnownSeries.config("cci", "CCI", mapOf("length" to 3)), Value("cci", 11, -50.0)),
        Case(KnownSeries.config("atr", "ATR", mapOf("length" to 3)), Value("atr", 11, 1.019167132381582)),
        Case(
            KnownSeries.config("adx", "ADX", mapOf("diLength" to 3, "adxSmoothing" to 3)),
            Value("adx", 11, 23.973976220141996), Value("plusDi", 11, 17.402685636639738), Value("minusDi", 11, 21.055970745743714),
        ),
        Case(KnownSeries.config("willr", "WILLR", mapOf("length" to 3)), Value("wr", 11, -56.25)),
        Case(KnownSeries.config("mom", "MOM", mapOf("length" to 3)), Value("mom", 11, -0.6), Value("mom", 2, Double.NaN)),
        Case(KnownSeries.config("obv", "OBV"), Value("obv", 11, 420.0)),
        Case(KnownSeries.config("volume", "VOLUME", mapOf("maLength" to 3)), Value("volume", 11, 130.0), Value("ma", 11, 116.66666666666667)),
    )

    @Test
    fun eachIndicatorOfTheRegistryOnTheKnownSeries() {
        // Sorting both type lists makes this fail when a registry type has no case, a case names a
        // type the registry lacks, or a type appears twice.
        assertEquals(IndicatorRegistry.all.map { it.type }.sorted(), cases.map { it.config.type }.sorted())
        val series = KnownSeries.series()
        val engine = IndicatorEngine()
        // All configs go in through one setConfigs call, so this single request is the only
        // compute and apply the test runs.
        val request = engine.setConfigs(cases.map { it.config })!!
        // Computed on a snapshot and then applied back to the same series, in the same order the
        // chart uses.
        engine.apply(engine.compute(request, series.snapshot()), series)
        for (case in cases) {
            val spec = IndicatorRegistry.spec(case.config.type)!!
            val output = engine.output(case.config.id)!!
            for (value in case.values) {
                // Plots are looked up by key, because the output is read by the plot's position in
                // the spec.
                val plot = spec.plots.indexOfFirst { it.key == value.plot }
                // JUnit counts two NaNs as equal, so warm-up bars use the same tolerance as real
                // values.
                assertEquals("${spec.type} ${value.plot}[${value.bar}]", value.expected, output.valueAt(plot, value.bar), 1e-9)
            }
        }
    }
}
