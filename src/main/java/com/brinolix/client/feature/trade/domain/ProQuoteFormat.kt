/*
 * Pure formatting helpers for a quote screen. changePoints turns a price change into integer
 * points, and those points feed signedPoints and previousClose. signedPercent and tickTime format
 * the percent and the tick time on their own. Negative values get the MINUS character instead of
 * an ASCII hyphen.
 */
package com.brinolix.client.feature.trade.domain

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Чистые правила числового представления экрана котировок: смена цены в пунктах, её знак,
 * процент, предыдущее закрытие и время тика.
 */
object ProQuoteFormat {

    // —— Смена цены ——————————————————————————————————————————————————————————

    /**
     * Смена цены в пунктах инструмента: `change`, умноженное на `10^digits`, далее как целое
     * с округлением половины вверх.
     */
    fun changePoints(change: Double, digits: Int): Long =
        BigDecimal.valueOf(change).movePointRight(digits.coerceAtLeast(0))
            .setScale(0, RoundingMode.HALF_UP)
            .toLong()

    /**
     * Знаковое представление смены в пунктах: «+12», «−3», «0». Нулю — без знака («0», не «−0»).
     */
    fun signedPoints(points: Long): String = when {
        points > 0L -> "+$points"
        // This prints the magnitude after MINUS, so -3 becomes −3 with the typographic minus.
        points < 0L -> "$MINUS${-points}"
        else -> "0"
    }

    /** Процент к предыдущему закрытию: `+0.42%` / `−1.10%` (точка как десятичный разделитель). */
    fun signedPercent(percent: Double): String {
        // Rounding happens before the sign check, so a tiny value such as -0.004 becomes zero and
        // prints 0.00 with no sign.
        val v = BigDecimal.valueOf(percent).setScale(2, RoundingMode.HALF_UP)
        // Locale.US forces a dot separator. The absolute value is formatted here, and the sign is
        // added by the when below.
        val body = String.format(Locale.US, "%.2f%%", v.abs())
        return when (v.signum()) {
            1 -> "+$body"
            -1 -> "$MINUS$body"
            else -> body
        }
    }

    /**
     * Предыдущее закрытие: `bid` минус смена в пунктах, переведённая в цену по `digits`.
     */
    fun previousClose(bid: Double, changePoints: Long, digits: Int): Double {
        // Negative digits are clamped to zero, as in changePoints. valueOf(points, d) scales the
        // points back to a price: bid 1.10500, 50 points and 5 digits give 1.10450.
        val d = digits.coerceAtLeast(0)
        return BigDecimal.valueOf(bid)
            .subtract(BigDecimal.valueOf(changePoints, d))
            .setScale(d, RoundingMode.HALF_UP)
            .toDouble()
    }

    // —— Время тика ——————————————————————————————————————————————————————————

    private val TIME = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.US)

    /** Время «HH:mm:ss» по миллисекундам эпохи в указанной зоне (по умолчанию системной). */
    fun tickTime(epochMs: Long, zone: ZoneId = ZoneId.systemDefault()): String =
        TIME.format(Instant.ofEpochMilli(epochMs).atZone(zone))

    /**
     * Shared by both signed formatters in place of the hyphen that a plain negative number would
     * print.
     */
    private const val MINUS = "−"
}
