/*
 * Holds one calendar cell's date, optional performance day and in-period flag.
 */
package com.brinolix.client.feature.trade.performance

import com.brinolix.client.core.model.PerformanceDayDto
import java.time.LocalDate

data class CalendarCell(val date: LocalDate, val day: PerformanceDayDto?, val inPeriod: Boolean) {
    /**
     * Recomputed on every read; a null day passes null profit to toneOf.
     */
    val tone: PnlTone get() = PerformanceUi.toneOf(day?.netProfit)
}
