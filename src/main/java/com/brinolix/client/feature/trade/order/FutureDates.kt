/*
 * Limits which days a date picker offers to today through the maximum order lifetime, comparing
 * picker millis against the UTC midnights of both end days.
 */
package com.brinolix.client.feature.trade.order

import androidx.compose.material3.SelectableDates

import com.brinolix.client.feature.trade.domain.ExpiryRules

import java.time.LocalDate
import java.time.ZoneOffset

/** Selectable days run from today through [ExpiryRules.MAX_LIFETIME] ahead, both ends included. */
internal class FutureDates(today: LocalDate) : SelectableDates {
    private val first = today.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
    private val last = today.plusDays(ExpiryRules.MAX_LIFETIME.toDays())
        .atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

    /**
     * The range is inclusive, so the last day's own midnight stays selectable.
     */
    override fun isSelectableDate(utcTimeMillis: Long) = utcTimeMillis in first..last
}
