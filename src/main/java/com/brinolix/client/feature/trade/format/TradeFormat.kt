/*
 * Turns trading values, given as strings, BigDecimal or Double, into display text. String inputs
 * are parsed with toDecimalOrNull, and a failed parse mostly yields NO_VALUE. Numbers are laid out
 * by a new US-symbol DecimalFormat built for each call. Signs are chosen apart from the number:
 * the absolute value is formatted and a typographic minus or a plus is put in front. Timestamps
 * are parsed as ISO-8601 instants and printed in the zone and locale passed in.
 */
package com.brinolix.client.feature.trade.format

import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale

/**
 * Форматирование торговых значений — с группировкой разрядов и фиксированным числом знаков.
 *
 * Формат locale-`US` (`,` — разделитель разрядов, `.` — десятичный). Отсутствующее или
 * неразборчивое значение в большинстве методов даёт [NO_VALUE] — плейсхолдер, а не `null`.
 */
public object TradeFormat {
    /** Плейсхолдер для отсутствующего значения — длинное тире. */
    public const val NO_VALUE: String = "\u2014"

    // Типографский знак минуса.
    private const val MINUS: String = "\u2212"

    private const val MONEY_DECIMALS: Int = 2
    private const val PERCENT_DECIMALS: Int = 2

    // Объём печатается не менее чем с таким числом знаков.
    private const val MIN_VOLUME_DECIMALS: Int = 2

    // Формат с группировкой разрядов и заданным числом знаков; новый на каждый вызов.
    private fun formatter(decimals: Int): DecimalFormat {
        // Decimal places are fixed by the pattern: 2 gives "#,##0.00", while 0 or a negative count
        // gives "#,##0" with no decimal point.
        val pattern = buildString {
            append("#,##0")
            if (decimals > 0) {
                append('.')
                repeat(decimals) { append('0') }
            }
        }
        // US symbols keep the separators the same whatever the device locale. HALF_UP replaces
        // DecimalFormat's default HALF_EVEN, so 0.125 shows as 0.13.
        return DecimalFormat(pattern, DecimalFormatSymbols(Locale.US)).apply { roundingMode = RoundingMode.HALF_UP }
    }

    /** Денежная сумма: `-12450` → `"−12,450.00 EUR"`; плюс не ставится. */
    public fun money(amount: String?, currency: String): String =
        amount?.toDecimalOrNull()?.let { money(it, currency) } ?: NO_VALUE

    /** Денежная сумма: минус для отрицательной (после округления), плюс не ставится. */
    public fun money(amount: BigDecimal, currency: String): String {
        // The sign is taken after rounding, so -0.004 prints as "0.00 EUR" and not with a minus
        // before a zero.
        val sign = if (amount.setScale(MONEY_DECIMALS, RoundingMode.HALF_UP).signum() < 0) MINUS else ""
        // Only the absolute value goes to the formatter, so DecimalFormat's own hyphen minus never
        // appears and the typographic minus is the only sign.
        return sign + formatter(MONEY_DECIMALS).format(amount.abs()) + " " + currency
    }

    /** Сумма со знаком: плюс или минус; ноль без знака. */
    public fun signedMoney(amount: String?, currency: String): String {
        // Rounding comes first so that the zero test matches what is printed: "0.001" has no sign
        // and "-3.456" becomes −3.46.
        val value = amount?.toDecimalOrNull()?.setScale(MONEY_DECIMALS, RoundingMode.HALF_UP)
            ?: return NO_VALUE
        val sign = when {
            value.signum() < 0 -> MINUS
            value.signum() > 0 -> "+"
            else -> ""
        }
        // money receives a non-negative value here, so it adds no second sign.
        return sign + money(value.abs(), currency)
    }

    /**
     * Объём в лотах: `0.1` → `"0.10"`. Берём точность самого значения, но не ниже
     * [MIN_VOLUME_DECIMALS]. Неразборчивое значение возвращается как есть, не маскируясь под ноль.
     */
    public fun volume(lots: String): String {
        // Unlike the other formatters, this returns the raw input and not NO_VALUE.
        val value = lots.toDecimalOrNull() ?: return lots
        // Trailing zeros are stripped only to count significant decimals. "0.12345" keeps 5
        // places, while "100" becomes 1E+2 with scale -2, so the minimum of 2 applies and it shows
        // as "100.00".
        val decimals = maxOf(MIN_VOLUME_DECIMALS, value.stripTrailingZeros().scale())
        // toPlainString prints with no digit grouping, so large volumes have no commas.
        return value.setScale(decimals, RoundingMode.HALF_UP).toPlainString()
    }

    /**
     * Цена: `109423.01` при 2 знаках → `"109,423.01"`. Неразборчивое значение — [NO_VALUE].
     */
    public fun price(price: String?, digits: Int): String =
        price?.toDecimalOrNull()?.let { formatter(digits).format(it) } ?: NO_VALUE

    /** Цена с [digits] знаками. */
    public fun price(price: BigDecimal, digits: Int): String =
        formatter(digits).format(price)

    /** Цена с [digits] знаками. */
    public fun price(price: Double, digits: Int): String =
        formatter(digits).format(BigDecimal.valueOf(price))

    /** Процент: `12.5` → `"12.50 %"`. */
    public fun percent(value: String?): String =
        value?.toDecimalOrNull()
            ?.let { formatter(PERCENT_DECIMALS).format(it) + " %" }
            ?: NO_VALUE

    /**
     * Знаковый процент: плюс или минус, ноль без знака — как [signedMoney]. Два знака после
     * запятой, без группировки разрядов.
     */
    public fun signedPercent(value: BigDecimal): String {
        val rounded = value.setScale(PERCENT_DECIMALS, RoundingMode.HALF_UP)
        val sign = when {
            rounded.signum() < 0 -> MINUS
            rounded.signum() > 0 -> "+"
            else -> ""
        }
        return sign + rounded.abs().toPlainString() + " %"
    }

    /** Плечо: `100` → `"1:100"`. */
    public fun leverage(leverage: Int): String = "1:$leverage"

    /**
     * Смещение цены в пипсах: модуль разницы / размер пипса, одна десятичная. Нулевой размер
     * пипса — [NO_VALUE]: делить не на что.
     */
    public fun pips(distance: BigDecimal, pipSize: BigDecimal): String {
        // Without this guard, divide would throw ArithmeticException on a zero divisor.
        if (pipSize.signum() == 0) return NO_VALUE
        // Example: distance -0.00125 with pip size 0.0001 gives 12.5, rounded HALF_UP to one
        // decimal.
        return distance.abs().divide(pipSize, 1, RoundingMode.HALF_UP).toPlainString()
    }

    /**
     * Десятичное значение без лишних нулей: `"200.000000"` → `"200"`, `"0.50"` → `"0.5"`;
     * отрицательный scale сворачивается в целое (`"2.00E+3"` → `"2000"`). Неразборчивое значение —
     * [NO_VALUE], а не маскировка под ноль.
     */
    public fun plain(value: String?): String {
        val decimal = value?.toDecimalOrNull()?.stripTrailingZeros() ?: return NO_VALUE
        // A negative scale only stands for trailing integer zeros, so setScale(0) adds them back
        // without rounding and cannot throw.
        val canonical = if (decimal.scale() < 0) decimal.setScale(0) else decimal
        return canonical.toPlainString()
    }

    /**
     * Метка времени: `"2026-07-15T09:00:00Z"` → `"15 Jul, 09:00"` (в зоне UTC, локаль `en`). Год не
     * печатается; если строка не ISO-8601 или отсутствует — [NO_VALUE].
     */
    public fun dateTime(
        iso: String?,
        zone: ZoneId = ZoneId.systemDefault(),
        locale: Locale = Locale.getDefault(),
    ): String {
        iso ?: return NO_VALUE
        val instant = parseInstant(iso) ?: return NO_VALUE
        // The pattern prints no year. Both the zone and the locale default to the system ones, so
        // the same instant can show a different hour and month name on another device.
        return DateTimeFormatter.ofPattern("d MMM, HH:mm", locale).withZone(zone).format(instant)
    }

    /** Календарная дата: `d MMM yyyy`. */
    public fun date(date: LocalDate, locale: Locale = Locale.getDefault()): String =
        DateTimeFormatter.ofPattern("d MMM yyyy", locale).format(date)

    /** Момент ISO-8601 или `null`, если строка не разбирается. */
    public fun parseInstant(iso: String): Instant? =
        try {
            // Instant.parse expects an ISO instant with a zone designator such as Z, so a local
            // date-time without one fails and gives null.
            Instant.parse(iso)
        } catch (e: DateTimeParseException) {
            // Only parse failures are turned into null; any other exception still propagates.
            null
        }
}
