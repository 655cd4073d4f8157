/*
 * Turns Discover values into display text without a composition: country flags and names from ISO
 * codes, clock times and day headers in the device zone and locale, prices and changes with the
 * instrument's digits, and wire decimal strings. Missing or unreadable input never throws; it
 * gives an empty flag, the raw code, or a dash.
 */
package com.brinolix.client.feature.discover.ui

import com.brinolix.client.core.designsystem.format.PriceFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import kotlin.math.abs

/** Plain formatters shared by the Discover screens. */
object DiscoverFormat {

    /** Shown for a missing figure. */
    private const val NO_VALUE = "—"

    /** First code point of the regional-indicator letters. */
    private const val REGIONAL_A = 0x1F1E6

    /** The emoji flag of a two-letter country code ("us" → 🇺🇸); empty for any other code. */
    fun flag(countryCode: String): String {
        val letters = countryCode.trim().uppercase(Locale.ROOT)
        if (letters.length != 2 || !letters.all { it in 'A'..'Z' }) return ""
        return buildString { letters.forEach { appendCodePoint(REGIONAL_A + (it - 'A')) } }
    }

    /** The country's name in the device language, or the code itself when the platform has none. */
    fun countryName(countryCode: String): String {
        val code = countryCode.trim().uppercase(Locale.ROOT)
        val name = Locale("", code).getDisplayCountry(Locale.getDefault())
        return name.takeIf { it.isNotBlank() && it != code } ?: code
    }

    /** Short clock time of [instant] in the device zone, e.g. "14:30". */
    fun time(instant: Instant): String =
        DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
            .withLocale(Locale.getDefault())
            .format(instant.atZone(ZoneId.systemDefault()))

    /** A timeline day header: weekday, day and month, e.g. "Monday, 3 March". */
    fun dayHeader(date: LocalDate): String =
        DateTimeFormatter.ofPattern("EEEE, d MMMM", Locale.getDefault()).format(date)
            .replaceFirstChar { it.titlecase(Locale.getDefault()) }

    /** [price] with the instrument's [digits]. */
    fun price(price: Double, digits: Int): String = PriceFormat.format(price, digits)

    /** Signed absolute and percent change, e.g. "+0.0012 (+1.25%)"; the percent always has two decimals. */
    fun change(change: Double, changePercent: Double, digits: Int): String {
        val sign = if (change < 0 || (change == 0.0 && changePercent < 0)) "-" else "+"
        val percent = "%.2f".format(Locale.US, abs(changePercent))
        return "$sign${PriceFormat.format(abs(change), digits)} ($sign$percent%)"
    }

    /** A wire decimal string as given, without trailing zeros; a dash when it is null or blank. */
    fun decimal(value: String?): String {
        val text = value?.trim()?.takeIf { it.isNotEmpty() } ?: return NO_VALUE
        return text.toBigDecimalOrNull()?.stripTrailingZeros()?.toPlainString() ?: text
    }
}
