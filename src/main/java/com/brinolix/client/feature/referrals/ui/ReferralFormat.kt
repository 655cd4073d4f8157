/*
 * Turns wire strings into display text: decimal strings become grouped money or lot figures, and
 * ISO instants become localized dates. Every public formatter parses through decimal or
 * parseInstant and falls back to NO_VALUE when parsing gives null. All number output goes through
 * grouped, which fixes the pattern, US symbols and rounding. The BigDecimal overloads skip parsing
 * and always produce a figure.
 */
package com.brinolix.client.feature.referrals.ui

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale

/**
 * Display formatting for the Referral Partner feature: every money/volume/date figure is produced
 * here from the wire strings (numbers as decimal `String`s, instants as ISO-8601 `String`s).
 *
 * Number formatting is deterministic: `US` separators (comma grouping, dot decimal) and HALF_UP
 * rounding regardless of the device's default locale (`1,234.56 USD`). Invalid input of any kind
 * (null, blank, not a number) degrades to [NO_VALUE] — a screen must never throw on numeric payload.
 */
object ReferralFormat {

    /** Fixed number of fraction digits for money. */
    private const val MONEY_DECIMALS = 2

    /** Placeholder for absent or unparsable values. */
    const val NO_VALUE = "—"

    /**
     * `#,##0.00…`: comma grouping, dot decimal separator, at least [minDecimals] and at most
     * [maxDecimals] fraction digits, HALF_UP rounding. Optional fraction digits beyond
     * [minDecimals] drop trailing zeros (`2.0000` → `2.00` with 2…4 decimals). `US` fixes the
     * separators regardless of the device locale.
     */
    private fun grouped(minDecimals: Int, maxDecimals: Int = minDecimals): DecimalFormat {
        // For grouped(2, 4) this builds `00##`, giving the pattern `#,##0.00##`. When maxDecimals
        // is below minDecimals, the optional part becomes empty instead of failing.
        val decimalsPattern = "0".repeat(minDecimals) + "#".repeat((maxDecimals - minDecimals).coerceAtLeast(0))
        // A fresh DecimalFormat is built on every call, so no instance is shared between threads;
        // DecimalFormat is not synchronized.
        return DecimalFormat("#,##0.$decimalsPattern", DecimalFormatSymbols(Locale.US)).apply {
            // BigDecimal input is rounded exactly, so `2.345` becomes `2.35` and `-2.345` becomes
            // `-2.35` (away from zero).
            roundingMode = RoundingMode.HALF_UP
        }
    }

    /** Parses a wire numeric string; null when absent, blank or not a number. */
    fun decimal(value: String?): BigDecimal? = value?.trim()?.toBigDecimalOrNull()

    /** A money amount as bare grouped two decimals — `1,234.56`, without a currency code.
     *  Standalone money labels use [money]. */
    fun amount(value: String?): String = decimal(value)?.let { grouped(MONEY_DECIMALS).format(it) } ?: NO_VALUE

    /** [amount] for an already-numeric value. */
    fun amount(value: BigDecimal): String = grouped(MONEY_DECIMALS).format(value)

    /** A money amount with its currency code — `1,234.56 USD`; degrades to [NO_VALUE], never to a
     *  dangling currency next to an empty figure. */
    fun money(value: String?, currency: String): String {
        val amount = amount(value)
        // The equality test is unambiguous because the dash placeholder can never come out of
        // formatting a number.
        return if (amount == NO_VALUE) amount else "$amount $currency"
    }

    /** Numeric flavor of [money] for already-parsed money. */
    fun money(value: BigDecimal, currency: String): String = "${amount(value)} $currency"

    /** Trading volume in lots: two to four fraction digits (`1,234.50`, `1.0001`). */
    fun lots(value: String?): String = decimal(value)?.let { grouped(MONEY_DECIMALS, maxDecimals = 4).format(it) }
        ?: NO_VALUE

    /** ISO-8601 instant → `d MMM yyyy` in [locale] and [zone]; unparsable values degrade to [NO_VALUE]. */
    fun date(iso: String?, zone: ZoneId = ZoneId.systemDefault(), locale: Locale = Locale.getDefault()): String =
        iso?.let { parseInstant(it) }
            ?.let { DateTimeFormatter.ofPattern("d MMM yyyy", locale).withZone(zone).format(it) }
            ?: NO_VALUE

    /** ISO-8601 instant → `d MMM, HH:mm` in [locale] and [zone]; unparsable values degrade to [NO_VALUE]. */
    fun dateTime(iso: String?, zone: ZoneId = ZoneId.systemDefault(), locale: Locale = Locale.getDefault()): String =
        iso?.let { parseInstant(it) }
            ?.let { DateTimeFormatter.ofPattern("d MMM, HH:mm", locale).withZone(zone).format(it) }
            ?: NO_VALUE

    /** Parses an ISO-8601 instant; null when it isn't one. */
    fun parseInstant(iso: String): Instant? = try {
        // Instant.parse needs a full date-time with a zone designator such as a trailing `Z`. A
        // bare date or a local time throws and becomes null.
        Instant.parse(iso)
    } catch (_: DateTimeParseException) {
        null
    }
}
