/*
 * The price scale's maths: the auto range padded at both edges (at least ten per cent, more on a
 * short pane, a flat series widened), FREE scaling and shifting in linear and log space, the
 * percent and indexed labels and back, the pane mapping between price and pixel (linear, log,
 * inverted), and nice tick steps with ticks on whole multiples, log ticks over a wide range too.
 */
package com.brinolix.client.core.chartmath.scale

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.math.sqrt

class PriceScaleTest {

    private val out = DoubleArray(2)

    /**
     * The buffer is copied to a list at once, because the next range call overwrites the shared
     * out array.
     */
    private fun range(block: (DoubleArray) -> Unit): List<Double> = block(out).let { out.toList() }

    private fun assertRange(low: Double, high: Double, actual: List<Double>) =
        assertArrayEquals(doubleArrayOf(low, high), actual.toDoubleArray(), 1e-9)

    @Test
    fun rangesScaleAndShiftInLinearAndLogSpace() {
        // A span of 100 gains 12.5, one eighth of the span, on each side.
        assertRange(87.5, 212.5, range { PriceScaleMath.autoRange(100.0, 200.0, 0f, 0f, false, it) })
        // With the two pixel arguments at 100 and 20, the padding grows to 100 / 3 per side.
        assertRange(200.0 / 3, 700.0 / 3, range { PriceScaleMath.autoRange(100.0, 200.0, 100f, 20f, false, it) })
        // A flat series at 50 still gets a range, 0.0625 either way.
        assertRange(49.9375, 50.0625, range { PriceScaleMath.autoRange(50.0, 50.0, 0f, 0f, false, it) })
        // In log space the same eighth pads the log span: 100..200 is one doubling, so each edge
        // moves by a factor of 2^0.125.
        assertRange(100.0 / Math.pow(2.0, 0.125), 200.0 * Math.pow(2.0, 0.125), range { PriceScaleMath.autoRange(100.0, 200.0, 0f, 0f, true, it) })

        assertRange(95.0, 105.0, range { PriceScaleMath.scale(90.0, 110.0, 0.5, false, it) })
        // Log scaling works on ratios: around the centre 200, a ratio of 4 shrinks to 2.
        assertRange(200.0 / sqrt(2.0), 200.0 * sqrt(2.0), range { PriceScaleMath.scale(100.0, 400.0, 0.5, true, it) })
        assertRange(110.0, 210.0, range { PriceScaleMath.shift(100.0, 200.0, 0.1, false, it) })
        // Half of the one-decade log span multiplies both edges by √10.
        assertRange(100.0 * sqrt(10.0), 1000.0 * sqrt(10.0), range { PriceScaleMath.shift(100.0, 1000.0, 0.5, true, it) })

        assertEquals(10.0, PriceScaleMath.labelValue(110.0, PriceTransform.PERCENT, 100.0), 1e-9)
        assertEquals(110.0, PriceScaleMath.priceOfLabel(10.0, PriceTransform.PERCENT, 100.0), 1e-9)
        // Indexed labels rescale the base to 100: 110 / 200 × 100 = 55, and priceOfLabel inverts
        // this.
        assertEquals(55.0, PriceScaleMath.labelValue(110.0, PriceTransform.INDEXED_100, 200.0), 1e-9)
        assertEquals(110.0, PriceScaleMath.priceOfLabel(55.0, PriceTransform.INDEXED_100, 200.0), 1e-9)
        assertEquals(110.0, PriceScaleMath.labelValue(110.0, PriceTransform.LOG, 100.0), 0.0)
    }

    @Test
    fun pricesMapToPixelsAndTicksFallOnNiceSteps() {
        val mapping = PriceMapping()
        mapping.set(top = 0f, bottom = 100f, low = 10.0, high = 20.0)
        // Pixels grow downwards: 15, the middle of 10..20, maps to 50, and 12 sits 20% above the
        // bottom at 80.
        assertEquals(50f, mapping.y(15.0))
        assertEquals(80f, mapping.y(12.0))
        assertEquals(12.0, mapping.price(80f), 1e-9)
        mapping.set(top = 0f, bottom = 100f, low = 10.0, high = 20.0, inverted = true)
        assertEquals(20f, mapping.y(12.0))
        assertEquals(12.0, mapping.price(20f), 1e-9)
        mapping.set(top = 0f, bottom = 100f, low = 10.0, high = 1000.0, log = true)
        // 100 is the geometric middle of 10..1000, so it lands at half the pane.
        assertEquals(50f, mapping.y(100.0), 1e-4f)
        assertEquals(100.0, mapping.price(50f), 1e-9)

        assertEquals(2.5, NiceScale.niceStep(10.0, 4), 0.0)
        assertEquals(0.5, NiceScale.niceStep(0.37, 1), 0.0)
        // 0.1 / 4 would be 0.025, but a limit of two decimals pushes the step to 0.05.
        assertEquals(0.05, NiceScale.niceStep(0.1, 4, maxDecimals = 2), 0.0)
        assertEquals(2.0, NiceScale.stepForHeight(10.0, 400f, 50f, 2), 0.0)
        assertEquals(2, NiceScale.decimalsOf(0.01))
        val ticks = DoubleArray(8)
        // Ticks start at the first multiple of 0.1 at or above 0.95 and stop at 1.3. The return
        // value is the count filled.
        assertEquals(listOf(1.0, 1.1, 1.2, 1.3), ticks.take(NiceScale.ticks(0.95, 1.32, 0.1, ticks)))
        assertEquals(listOf(-1.0, -0.5, 0.0, 0.5, 1.0), ticks.take(NiceScale.ticks(-1.0, 1.0, 0.5, ticks)))

        val logTicks = PriceTicks()
        mapping.set(top = 0f, bottom = 100f, low = 100.0, high = 70_000.0, log = true)
        // targetCount 6 yields seven ticks here, with both ends 100 and 70000 included and the
        // steps widening as the price grows.
        logTicks.compute(mapping, PriceTransform.LOG, 0.0, targetCount = 6, priceDecimals = 2)
        assertEquals(
            listOf(100.0, 300.0, 900.0, 3_000.0, 8_000.0, 20_000.0, 70_000.0),
            logTicks.prices.take(logTicks.count),
        )
    }
}
