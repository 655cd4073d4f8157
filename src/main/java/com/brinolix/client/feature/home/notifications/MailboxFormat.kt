/*
 * Builds the mailbox screen's date labels: a relative label from an ISO string, judged against a
 * supplied clock and zone, and a full date-time label.
 */
package com.brinolix.client.feature.home.notifications

import com.brinolix.client.feature.home.ui.HomeFormat
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Date labels for the «Почта» screen.
 */
object MailboxFormat {
    // Fixed Locale.US patterns.
    private val TIME = DateTimeFormatter.ofPattern("HH:mm", Locale.US)
    private val DAY_MONTH = DateTimeFormatter.ofPattern("dd MMM", Locale.US)
    private val DAY_MONTH_YEAR = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US)
    private val FULL = DateTimeFormatter.ofPattern("dd MMM yyyy, HH:mm", Locale.US)

    /** User-relative label: time if today, the day-month if this year, full date otherwise. */
    fun date(iso: String, now: Instant, zone: ZoneId): String {
        // A string that HomeFormat.parseInstant cannot read is returned unchanged instead of
        // failing.
        val at = HomeFormat.parseInstant(iso)?.atZone(zone) ?: return iso
        val today = now.atZone(zone).toLocalDate()
        return when {
            // Both instants are read as calendar days in the same zone, so yesterday at 23:59
            // shows as day-month, not as a time.
            at.toLocalDate() == today -> TIME.format(at)
            at.year == today.year -> DAY_MONTH.format(at)
            else -> DAY_MONTH_YEAR.format(at)
        }
    }

    fun full(at: Instant, zone: ZoneId): String = FULL.format(at.atZone(zone))
}
