/*
 * Describes one month's calendar grid as week rows of nullable cells, plus a trading-day count.
 */
package com.brinolix.client.feature.trade.performance

import java.time.DayOfWeek
import java.time.YearMonth

data class CalendarMonth(
    val month: YearMonth,
    val firstDayOfWeek: DayOfWeek,
    val weeks: List<List<CalendarCell?>>,
    val tradingDays: Int,
)
