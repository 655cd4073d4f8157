/*
 * Restricts a Material3 date picker to days at or before a fixed UTC bound.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.material3.SelectableDates
import java.time.Instant
import java.time.ZoneOffset

/** 限制日期选择器只能选今天及以前（不可选未来日） */
internal class PastDates(private val todayUtcMillis: Long) : SelectableDates {
    override fun isSelectableDate(utcTimeMillis: Long) = utcTimeMillis <= todayUtcMillis
    /**
     * The year limit comes from the bound read in the UTC zone.
     */
    override fun isSelectableYear(year: Int) =
        year <= Instant.ofEpochMilli(todayUtcMillis)
            .atZone(ZoneOffset.UTC).year
}
