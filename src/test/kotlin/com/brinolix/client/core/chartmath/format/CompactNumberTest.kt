/*
 * Checks the compact volume labels of the chart's axis and legend: the K/M/B steps (a value that
 * rounds up to the next step takes its suffix), the one decimal below ten with a zero decimal
 * dropped, the sign (none on a value that rounds to zero), and the dash for non-numbers.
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
        assertEquals("1K", CompactNumber.format(999.6))
        assertEquals("1M", CompactNumber.format(999_950.0))
        assertEquals("0", CompactNumber.format(-0.3))
        assertEquals("\u2013", CompactNumber.format(Double.NaN))
    }
}
