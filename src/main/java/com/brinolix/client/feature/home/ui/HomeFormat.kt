/*
 * Turns backend decimal strings and ISO-8601 timestamps into display values for the home screen.
 * amount and isPositive both trim and parse the input as BigDecimal, so bad input degrades to the
 * raw text or to false instead of throwing. relative uses parseInstant, then compares the instant
 * with a given now in a given zone and returns a RelativeTime for the composable layer to render.
 * Because now and zone are parameters, callers can get a fixed result for a fixed pair.
 */
package com.brinolix.client.feature.home.ui

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeParseException
import java.util.Locale

/**
 * Pure formatters for the home money + time rendering.
 *
 * Money is **always exact**: the backend's decimal-string [amount] is parsed into a
 * [BigDecimal] and rendered with a fixed two-decimal scale — no float is ever used.
 * Time is categorised relative to now (just now, minutes, hours, yesterday) for
 * recent moments and as a calendar [LocalDate] beyond.
 */
object HomeFormat {

    /**
     * Fixes the fraction to exactly this many digits; the pattern below is built from it, so
     * changing it changes every rendered amount.
     */
    private const val MONEY_DECIMALS = 2

    /**
     * Format a decimal-string [amount] as `#,##0.00` (US grouping). Unparseable input
     * falls back to the raw string rather than crashing the row.
     */
    fun amount(amount: String): String {
        // Only the parse uses the trimmed text; on failure the caller's original string comes back
        // unchanged. Example: "1234.5" becomes "1,234.50".
        val value = amount.trim().toBigDecimalOrNull() ?: return amount
        val pattern = "#,##0." + "0".repeat(MONEY_DECIMALS)
        val formatter =
            DecimalFormat(pattern, DecimalFormatSymbols(Locale.US)).apply {
                // DecimalFormat rounds HALF_EVEN by default, which would turn "0.005" into "0.00";
                // HALF_UP gives "0.01".
                roundingMode = RoundingMode.HALF_UP
            }
        return formatter.format(value)
    }

    /** True when [amount] is strictly positive; false when it can't be parsed. */
    fun isPositive(amount: String): Boolean = (amount.trim().toBigDecimalOrNull()?.signum() ?: 0) > 0

    /** Parse an ISO-8601 instant, returning null rather than throwing on bad input. */
    fun parseInstant(iso: String): Instant? =
        try {
            Instant.parse(iso)
        } catch (_: DateTimeParseException) {
            null
        }

    /** Categorise an ISO instant relative to [now]; [Unknown] if it can't be parsed. */
    fun relative(
        iso: String,
        now: Instant = Instant.now(),
        zone: ZoneId = ZoneId.systemDefault(),
    ): RelativeTime {
        val instant = parseInstant(iso) ?: return RelativeTime.Unknown
        // A timestamp later than now gives a negative age, which is below one minute and so lands
        // in JustNow.
        val age = Duration.between(instant, now)
        // Dates are taken in the given zone, so "yesterday" follows local midnight rather than a
        // 24-hour window.
        val date = instant.atZone(zone).toLocalDate()
        val today = now.atZone(zone).toLocalDate()
        return when {
            age.toMinutes() < 1 -> RelativeTime.JustNow
            age.toMinutes() < MINUTES_PER_HOUR -> RelativeTime.MinutesAgo(age.toMinutes().toInt())
            // Reached only at 60 minutes or more on the same date; toHours truncates, so an age of
            // 125 minutes gives HoursAgo(2).
            date == today -> RelativeTime.HoursAgo(age.toHours().toInt().coerceAtLeast(1))
            // At 09:00 today, an instant from 22:00 the day before is only 11 hours old but
            // returns Yesterday, because the minute check failed and the dates differ.
            date == today.minusDays(1) -> RelativeTime.Yesterday
            else -> RelativeTime.Date(date, sameYear = date.year == today.year)
        }
    }

    private const val MINUTES_PER_HOUR = 60L
}
