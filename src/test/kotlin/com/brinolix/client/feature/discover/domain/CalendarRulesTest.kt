/*
 * The calendar's periods (CalendarPeriod.range): Monday-first weeks and half-open day ranges in
 * the given zone, the windows the calendar loads and offers reminders in.
 */
package com.brinolix.client.feature.discover.domain

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.Instant
import java.time.ZoneOffset

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CalendarRulesTest {

    private val noon = Instant.parse("2026-12-16T12:00:00Z")

    @Test
    fun periodsAreMondayWeeksAndHalfOpenDays() {
        // 16 December 2026 is a Wednesday.
        fun range(period: CalendarPeriod) = period.range(noon, ZoneOffset.UTC).let { it.from.toString() to it.to.toString() }
        assertEquals("2026-12-14T00:00:00Z" to "2026-12-21T00:00:00Z", range(CalendarPeriod.THIS_WEEK))
        assertEquals("2026-12-07T00:00:00Z" to "2026-12-14T00:00:00Z", range(CalendarPeriod.LAST_WEEK))
        assertEquals("2026-12-16T00:00:00Z" to "2026-12-23T00:00:00Z", range(CalendarPeriod.NEXT_7_DAYS))
        assertEquals("2026-12-15T00:00:00Z" to "2026-12-16T00:00:00Z", range(CalendarPeriod.YESTERDAY))
    }
}
