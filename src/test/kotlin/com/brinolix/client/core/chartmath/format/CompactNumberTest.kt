/*
 * Checks the compact volume labels of the chart's axis and legend: the K/M/B steps, the one
 * decimal below ten with a zero decimal dropped, the sign, and the dash for non-numbers.
 */
package com.brinolix.client.core.chartmath.format

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CompactNumberTest {

    @Test
    fun stepsThroughSuffixesAndTrimsAZeroDecimal() {
        assertEquals("999", CompactNumber.format(999.0))
        assertEquals("2.3K", CompactNumber.format(2_345.0))
        assertEquals("2K", CompactNumber.format(2_000.0))
        assertEquals("46K", CompactNumber.format(45_678.0))
        assertEquals("1.5M", CompactNumber.format(1_500_000.0))
        assertEquals("-7B", CompactNumber.format(-7_000_000_000.0))
        assertEquals("\u2013", CompactNumber.format(Double.NaN))
    }
}
