/*
 * Turns each period choice into the earliest instant it covers.
 */
package com.brinolix.client.feature.fund.domain

import java.time.Duration
import java.time.Instant
import java.time.ZoneId

enum class TransactionPeriod {
    ALL_TIME,
    TODAY,
    LAST_7_DAYS,
    LAST_30_DAYS,
    LAST_90_DAYS,
    ;

    /** Inclusive lower bound for the period, or null for the whole history. */
    fun from(now: Instant, zone: ZoneId): Instant? = when (this) {
        ALL_TIME -> null
        // Starts at local midnight in zone, so at 01:00 local time TODAY covers only one hour.
        TODAY -> now.atZone(zone).toLocalDate().atStartOfDay(zone).toInstant()
        // Rolling windows subtract exact 24-hour days from now and ignore the zone.
        LAST_7_DAYS -> now.minus(Duration.ofDays(7))
        LAST_30_DAYS -> now.minus(Duration.ofDays(30))
        LAST_90_DAYS -> now.minus(Duration.ofDays(90))
    }
}
