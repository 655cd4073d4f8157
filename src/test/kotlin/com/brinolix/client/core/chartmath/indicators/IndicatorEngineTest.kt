/*
 * The indicators job through the engine the chart computes them with: an indicator
 * added is computed in the background and then served, a new setting keeps the old values on
 * screen until its result lands, a new bar is computed in place, and a removed indicator is gone.
 */
package com.brinolix.client.core.chartmath.indicators

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class IndicatorEngineTest {

    private val series = KnownSeries.series(11)
    private val engine = IndicatorEngine()

    private fun sma(length: Int) = KnownSeries.config("ma", "SMA", mapOf("length" to length))

    private fun land(request: RecomputeRequest?) = engine.apply(engine.compute(request!!, series.snapshot()), series)

    private fun last(bar: Int = series.size - 1) = engine.output("ma")!!.valueAt(0, bar)

    @Test
    fun addConfigureAndRemove() {
        val added = engine.setConfigs(listOf(sma(3)))
        assertTrue(engine.isPending("ma"))
        assertTrue(land(added))
        assertEquals((12.8 + 12.4 + 11.8) / 3, last(), 1e-9)

        val configured = engine.setConfigs(listOf(sma(5)))
        assertEquals((12.8 + 12.4 + 11.8) / 3, last(), 1e-9)
        assertTrue(land(configured))
        assertEquals((11.6 + 12.1 + 12.8 + 12.4 + 11.8) / 5, last(), 1e-9)

        val next = KnownSeries.bars(12).last()
        assertNull(engine.onSeriesChange(series, series.upsert(listOf(next))))
        assertEquals((12.1 + 12.8 + 12.4 + 11.8 + 12.2) / 5, last(11), 1e-9)

        assertNull(engine.setConfigs(emptyList()))
        assertNull(engine.output("ma"))
    }
}
