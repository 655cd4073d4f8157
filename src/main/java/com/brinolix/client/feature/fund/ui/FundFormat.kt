/*
 * Turns canonical decimal strings, BigDecimal values and ISO-8601 instants into display text for
 * fund screens. String inputs are parsed first, and null or unparseable input returns NO_VALUE
 * instead of throwing. Money goes through the BigDecimal overload, which works out the sign itself
 * and then formats the absolute value. Limits and percentages use the value's own scale after
 * trailing zeros are stripped. There is no shared mutable state, because every call builds its own
 * formatter.
 */
package com.brinolix.client.feature.fund.ui

import com.brinolix.client.core.model.MoneyDirection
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
 * Locale-safe formatters for the Fund module. Monetary / numeric values that arrive as
 * canonical decimal strings are rendered through this object.
 *
 * The money formatter:
 * - Uses [Locale.US] for grouped decimal rendering (`2,500.00`).
 * - Substitutes the em-dash placeholder [NO_VALUE] for null / blank / unparseable input.
 * - Negative amounts are prefixed with the Unicode minus sign.
 *
 * @property NO_VALUE The em-dash placeholder shown when a value is not available.
 */
object FundFormat {

  /**
   * Em-dash used wherever a money or timestamp value is absent.
   */
  const val NO_VALUE: String = "—"

  /**
   * This Unicode minus, not the ASCII hyphen, is what negative money amounts and debit prefixes
   * show.
   */
  private const val MINUS = "−"
  /**
   * Money and amount both use this fixed scale, so they always show two fraction digits.
   */
  private const val MONEY_DECIMALS = 2

  /**
   * Grouped-decimal format pinned to [Locale.US]: thousands separator `,` and decimal point `.`,
   * rounding [RoundingMode.HALF_UP].
   *
   * `2500.00 USDT` → `2,500.00 USDT` · `7.5 %` → `7.5 %` (limits reuse this with the value's
   * own scale).
   */
  private fun grouped(decimals: Int): DecimalFormat {
    // Required zeros keep the full scale: 2 gives "#,##0.00", so 2500 renders "2,500.00". 0 leaves
    // out the decimal point.
    val pattern = if (decimals > 0) "#,##0." + "0".repeat(decimals) else "#,##0"
    // DecimalFormat is not thread-safe, so each call gets a new instance. The US symbols keep the
    // device locale from swapping the separators.
    return DecimalFormat(pattern, DecimalFormatSymbols(Locale.US)).apply {
      // DecimalFormat rounds HALF_EVEN by default, so this is needed for 2.345 to give 2.35 and
      // not 2.34.
      roundingMode = RoundingMode.HALF_UP
    }
  }

  /**
   * Renders [amount] as a two-decimal money string followed by [currency], using [grouped].
   * `null` / blank / unparseable input collapses to [NO_VALUE] (no trailing currency). Negative
   * amounts are rendered with the [MINUS] sign.
   */
  fun money(amount: String?, currency: String): String {
    // toBigDecimalOrNull gives null for blank or non-numeric text, so null and bad input both
    // return NO_VALUE with no currency.
    val decimal = amount?.toBigDecimalOrNull() ?: return NO_VALUE
    return money(decimal, currency)
  }

  /** Overload taking an already-parsed [BigDecimal]. Same rendering rule — see [money]. */
  fun money(amount: BigDecimal, currency: String): String {
    // The sign is taken after rounding, so -0.004 rounds to zero and shows "0.00 USDT" rather than
    // "−0.00 USDT".
    val sign = if (amount.setScale(MONEY_DECIMALS, RoundingMode.HALF_UP).signum() < 0) MINUS else ""
    // The absolute value is formatted so the sign comes only from MINUS, e.g. -2500 gives
    // "−2,500.00 USDT".
    return sign + grouped(MONEY_DECIMALS).format(amount.abs()) + " " + currency
  }

  /**
   * Renders [amount] as a two-decimal, grouped decimal with NO currency suffix.
   * `null` / blank / unparseable collapses to [NO_VALUE]. Reuses [grouped] so it matches
   * [money]'s grouping and rounding.
   */
  fun amount(amount: String?): String {
    val decimal = amount?.toBigDecimalOrNull() ?: return NO_VALUE
    // HALF_UP to two places turns "1234.567" into "1,234.57".
    return grouped(MONEY_DECIMALS).format(decimal)
  }

  /**
   * Renders a signed ledger delta — credits get a `+` prefix, debits get `−`. The amount uses
   * the [money] rendering rules.
   */
  fun signedMoney(amount: String, currency: String, direction: MoneyDirection): String {
    // Every direction other than IN gets the debit prefix.
    val prefix = if (direction == MoneyDirection.IN) "+" else MINUS
    // An unparseable amount still gets the prefix, giving for example "+—".
    return prefix + money(amount, currency)
  }

  /**
   * Renders a value with its own scale grouped, with trailing zeros stripped — so
   * `500.00000000` reads `500` and `1250.50000000` reads `1,250.5`. No unit label is appended.
   */
  fun limit(value: BigDecimal): String {
    val stripped = value.stripTrailingZeros()
    // 500.00000000 strips to scale -2, which is clamped to 0 and renders "500". 1250.50000000
    // strips to scale 1 and renders "1,250.5".
    return grouped(stripped.scale().coerceAtLeast(0)).format(stripped)
  }

  /**
   * Renders a percentage value (e.g. `7.5` -> `7.5 %`) with a single space before the
   * percent sign. Reuses [limit]'s grouped + trailing-zero-stripped rendering (`7` renders `7`,
   * `7.5` renders `7.5`).
   */
  fun percent(value: BigDecimal): String = "${limit(value)} %"

  /**
   * Renders an ISO-8601 instant as a localized short date-time string. Tolerant of null or
   * malformed input: returns [NO_VALUE] rather than throwing.
   *
   * @param iso The ISO-8601 instant (e.g. `2026-07-22T14:30:00Z`).
   * @param zone The zone to render in; defaults to the device zone.
   * @param locale Locale used to pick month phrasing.
   */
  fun dateTime(
    iso: String?,
    zone: ZoneId = ZoneId.systemDefault(),
    locale: Locale = Locale.getDefault()
  ): String {
    val instant = iso?.let(::parseInstant) ?: return NO_VALUE
    // An Instant has no calendar fields, so formatting it without withZone would throw.
    val formatter = DateTimeFormatter.ofPattern("d MMM, HH:mm", locale).withZone(zone)
    return formatter.format(instant)
  }

  /**
   * Renders an ISO-8601 instant including the day of week. Same null / malformed contract as
   * [dateTime].
   */
  fun dueTime(
    iso: String?,
    zone: ZoneId = ZoneId.systemDefault(),
    locale: Locale = Locale.getDefault()
  ): String {
    val instant = iso?.let(::parseInstant) ?: return NO_VALUE
    // EEE adds the abbreviated weekday for the locale; otherwise the output matches dateTime.
    val formatter = DateTimeFormatter.ofPattern("EEE d MMM, HH:mm", locale).withZone(zone)
    return formatter.format(instant)
  }

  /**
   * Parses an ISO-8601 instant string into an [Instant]. Returns null when parsing fails.
   */
  fun parseInstant(iso: String): Instant? =
    try {
      // A bare date with no time or zone fails here.
      Instant.parse(iso)
    } catch (_: DateTimeParseException) {
      // Only parse errors are caught and turned into null.
      null
    }

  /** Returns the epoch millis of the ISO-8601 instant, or null when absent or malformed. */
  fun epochMs(iso: String?): Long? = iso?.let(::parseInstant)?.toEpochMilli()
}
