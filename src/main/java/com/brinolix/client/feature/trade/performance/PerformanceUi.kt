/*
 * Turns performance data that arrives as strings into display text, tones, bar fractions, curve
 * geometry and month grids. Numbers are parsed with toDecimalOrNull, and each function decides its
 * own fallback: a dash, an empty string, zero or null. Signed text uses the U+2212 minus through
 * the private format helper, which percent, profitFactor, drawdown and signed share. Calendar code
 * runs in two steps: months lists the period's months, then calendarMonth builds each grid with
 * parseDate matching rows to days. Every function keeps no state between calls.
 */
package com.brinolix.client.feature.trade.performance

import com.brinolix.client.core.model.BalancePointDto
import com.brinolix.client.core.model.PerformanceDayDto
import com.brinolix.client.core.model.PerformancePeriod
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import com.brinolix.client.feature.trade.format.TradeFormat
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeParseException
import java.util.Locale
import kotlin.math.abs

/**
 * Форматирование экрана производительности — чистые функции без Android.
 *
 * Только представление: деньги делит [TradeFormat.money], а здесь — проценты, меры риска,
 * короткие денежные подписи, доли столбиков, геометрия кривой и сетка месяца.
 *
 * Числа приходят строками и разбираются через [toDecimalOrNull].
 */
object PerformanceUi {

    /** Все периоды вкладки в порядке их вывода. */
    val PERIODS: List<PerformancePeriod> = listOf(
        PerformancePeriod.TODAY,
        PerformancePeriod.WEEK,
        PerformancePeriod.MONTH,
        PerformancePeriod.THREE_MONTHS,
        PerformancePeriod.YEAR,
        PerformancePeriod.ALL,
        PerformancePeriod.CUSTOM,
    )

    /** Минус через глиф U+2212, а не `-`. */
    private const val MINUS = "−"

    /** Порог шкалы «K» в [compactMoney]. */
    private val THOUSAND = BigDecimal("1000")

    /** Порог шкалы «M» в [compactMoney]. */
    private val MILLION = BigDecimal("1000000")

    /**
     * Тон по знаку [signedDecimal]: `null`/мусор → [PnlTone.NONE], ноль → [PnlTone.FLAT],
     * плюс → [PnlTone.PROFIT], минус → [PnlTone.LOSS].
     */
    fun toneOf(signedDecimal: String?): PnlTone {
        // The tone comes from the parsed value's sign, so "-0.00" has signum 0 and gives FLAT, not
        // LOSS.
        val value = signedDecimal?.toDecimalOrNull() ?: return PnlTone.NONE
        return when {
            value.signum() > 0 -> PnlTone.PROFIT
            value.signum() < 0 -> PnlTone.LOSS
            else -> PnlTone.FLAT
        }
    }

    /**
     * Список месяцев от [startDate] до [endDate] включительно, по возрастанию.
     *
     * Если даты перепутаны местами, вернёт один начальный месяц.
     */
    fun months(startDate: LocalDate, endDate: LocalDate): List<YearMonth> {
        val first = YearMonth.from(startDate)
        val last = YearMonth.from(endDate)
        // Example: January to March gives January, February and March, but March to January gives
        // only March.
        if (last.isBefore(first)) return listOf(first)
        return generateSequence(first) { it.plusMonths(1) }
            .takeWhile { !it.isAfter(last) }
            .toList()
    }

    /**
     * Сетка [month] по неделям, начиная с [firstDayOfWeek]; null в ячейке — слот вне месяца.
     *
     * Пустые хвосты первой и последней недели заполнены null-слотами, так что каждая строка
     * содержит ровно семь ячеек.
     *
     * [startDate]/[endDate] — границы периода: дни за ними остаются ячейками, но без данных
     * и с пометкой «вне периода».
     */
    fun calendarMonth(
        month: YearMonth,
        days: List<PerformanceDayDto>,
        startDate: LocalDate,
        endDate: LocalDate,
        firstDayOfWeek: DayOfWeek,
    ): CalendarMonth {
        // Rows whose date fails to parse are dropped, and if two rows share a date, the later one
        // wins in toMap.
        val byDate = days
            .mapNotNull { row -> parseDate(row.date)?.let { it to row } }
            .toMap()

        // floorMod держит смещение в [0, 7) и при отрицательной разнице дней недели.
        val firstOffset = Math.floorMod(month.atDay(1).dayOfWeek.value - firstDayOfWeek.value, 7)

        val cells = buildList<CalendarCell?> {
            repeat(firstOffset) { add(null) }
            for (day in 1..month.lengthOfMonth()) {
                val date = month.atDay(day)
                val inRange = !date.isBefore(startDate) && !date.isAfter(endDate)
                // Out-of-period days keep their cell, but any row for them is dropped through
                // takeIf.
                add(CalendarCell(date, byDate[date].takeIf { inRange }, inRange))
            }
            // The trailing nulls pad the last week, so chunked(7) below yields only full rows.
            while (size % 7 != 0) add(null)
        }
        // The final count is the number of cells that carry a row, which means in-period days with
        // data.
        return CalendarMonth(month, firstDayOfWeek, cells.chunked(7), cells.count { it?.day != null })
    }

    /** Дни недели по порядку, начиная с [firstDayOfWeek]. */
    fun weekdayOrder(firstDayOfWeek: DayOfWeek): List<DayOfWeek> =
        (0L until 7L).map { firstDayOfWeek.plus(it) }

    /** Процент со знаком минус вместо дефиса (см. [MINUS]); null → прочерк. */
    fun percent(value: String?): String =
        value?.toDecimalOrNull()?.let { "${format(it, scale = 2)}%" } ?: "—"

    /**
     * Фактор прибыли. null при прибыльных сделках → «∞», иначе отсутствие значения
     * или неразборчивая строка → прочерк.
     */
    fun profitFactor(value: String?, wins: Int): String {
        val current = value?.toDecimalOrNull()
        return when {
            // A value that parses always wins; the "∞" branch applies only when the value is truly
            // null, so an unparseable string with wins still gets a dash.
            current != null -> format(current, scale = 2)
            value == null && wins > 0 -> "∞"
            else -> "—"
        }
    }

    /** Средняя результативность в единицах риска. null → прочерк. */
    fun rMultiple(value: String?): String =
        value?.toDecimalOrNull()?.let { "${signed(it, scale = 2)}R" } ?: "—"

    /**
     * Просадка деньгами с обратным знаком (ноль остаётся как есть) и, если задан процент
     * и сумма не нулевая, долей в скобках. Неразборчивая сумма → прочерк.
     */
    fun drawdown(amount: String, percent: String?, currency: String): String {
        val value = amount.toDecimalOrNull() ?: return "—"
        // Negating turns a drawdown of 250 into −250 before money formatting, while zero skips
        // negation and shows without a sign.
        val money = TradeFormat.money(if (value.signum() == 0) value else value.negate(), currency)
        // The percentage is dropped for a zero amount even when one is given.
        val share = percent?.toDecimalOrNull()
            ?.takeIf { value.signum() != 0 }
            ?.let { " (${format(it, scale = 2)}%)" }
            .orEmpty()
        return "$money$share"
    }

    /**
     * Короткая денежная подпись со знаком: «+18K», «−1.2M». Ноль без знака,
     * null/мусор → пустая строка. Округление — [RoundingMode.HALF_UP].
     */
    fun compactMoney(amount: String?): String {
        val value = amount?.toDecimalOrNull() ?: return ""
        val (scaled, suffix) = when {
            // Scaling works on the absolute value, and the sign is added back later. Example: 1250
            // / 1000 with HALF_UP at one place gives 1.3, so the result is "+1.3K".
            // A value that rounds up to the next step takes its suffix: 999,960 reads "+1M".
            value.abs().divide(THOUSAND, 1, RoundingMode.HALF_UP) >= THOUSAND ->
                value.abs().divide(MILLION, 1, RoundingMode.HALF_UP) to "M"
            value.abs().setScale(0, RoundingMode.HALF_UP) >= THOUSAND ->
                value.abs().divide(THOUSAND, 1, RoundingMode.HALF_UP) to "K"
            // От десяти и выше дробная часть отбрасывается округлением до целых.
            value.abs() >= BigDecimal.TEN -> value.abs().setScale(0, RoundingMode.HALF_UP) to ""
            else -> value.abs().setScale(1, RoundingMode.HALF_UP) to ""
        }
        // Нулевые хвосты после скейла и дроби: «184.0» → «184», «1.5» → «1.5».
        val size = scaled.stripTrailingZeros().let {
            // stripTrailingZeros can leave a negative scale (20 becomes 2E+1); setScale(0)
            // restores a plain whole number before toPlainString.
            if (it.scale() < 0) it.setScale(0) else it
        }.toPlainString()
        val rendered = when {
            // A value that rounds to zero, such as −0.04 (0.0, then "0"), is shown bare, with no
            // sign or suffix.
            size.all { it == '0' || it == '.' } -> size
            value.signum() > 0 -> "+$size$suffix"
            value.signum() < 0 -> "−$size$suffix"
            else -> "$size$suffix"
        }
        return rendered
    }

    /**
     * Доли высот столбиков (-1f..1f): каждая сумма делится на наибольший модуль среди сумм.
     * Неразборчивая сумма считается нулём; если все суммы нулевые, все доли — 0f.
     */
    fun barFractions(amounts: List<String>): List<Float> {
        val values = amounts.map { (it.toDecimalOrNull() ?: BigDecimal.ZERO).toDouble() }
        // The largest absolute value is the common divisor. Example: ["50", "-100", "x"] gives 100
        // and [0.5, −1.0, 0.0].
        val scale = values.maxOfOrNull { abs(it) }?.takeIf { it > 0.0 } ?: return values.map { 0f }
        return values.map { (it / scale).toFloat() }
    }

    /**
     * Геометрия кривой по точкам [points] в порядке с сервера: высоты, балансы в точках
     * минимума и максимума, первая и последняя точки. Пустой список → null.
     */
    fun curve(points: List<BalancePointDto>): CurveShape? {
        if (points.isEmpty()) return null
        // An unparseable balance counts as zero for the heights and the min/max search, but min
        // and max return the original balance strings of the chosen points.
        val values = points.map { it.balance.toDecimalOrNull() ?: BigDecimal.ZERO }
        return CurveShape(
            values = values.map { it.toFloat() },
            low = points[values.indices.minBy { values[it] }].balance,
            high = points[values.indices.maxBy { values[it] }].balance,
            first = points.first(),
            last = points.last(),
        )
    }

    /** Час двумя цифрами: 7 → «07». */
    fun hour(hour: Int): String = hour.toString().padStart(2, '0')

    /** Серверный `yyyy-MM-dd` → дата; null у битой строки. */
    fun parseDate(iso: String): LocalDate? = try {
        // LocalDate.parse accepts only ISO yyyy-MM-dd, so any other layout gives null instead of
        // throwing.
        LocalDate.parse(iso)
    } catch (e: DateTimeParseException) {
        null
    }

    /** `1234.5` с двумя знаками → «1,234.50»; знак минуса — [MINUS]. */
    private fun format(value: BigDecimal, scale: Int): String {
        val fraction = "0".repeat(scale)
        // The pattern groups thousands with commas and uses a dot for decimals under Locale.US,
        // rounding HALF_UP to scale places.
        val pattern = DecimalFormat("#,##0.$fraction", DecimalFormatSymbols(Locale.US))
            .apply { roundingMode = RoundingMode.HALF_UP }
        val abs = pattern.format(value.abs())
        // The sign is tested after rounding, so −0.004 at two places prints "0.00" rather than
        // "−0.00".
        return if (value.setScale(scale, RoundingMode.HALF_UP).signum() < 0) "$MINUS$abs" else abs
    }

    /** Положительное значение получает явный плюс: «0.00R» у нейтральной и «+1.40R» у прибыльной. */
    private fun signed(value: BigDecimal, scale: Int): String {
        // Rounding comes before the sign test, so 0.004 becomes 0.00 and gets no plus sign.
        val rounded = value.setScale(scale, RoundingMode.HALF_UP)
        val abs = format(rounded, scale)
        return when {
            rounded.signum() > 0 -> "+$abs"
            else -> abs
        }
    }
}
