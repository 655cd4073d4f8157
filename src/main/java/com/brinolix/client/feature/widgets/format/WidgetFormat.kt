/*
 * Turns snapshot numbers and text amounts into display strings and arrow directions, and picks the
 * watchlist symbols and how many rows fit. Each value is rounded HALF_UP into a BigDecimal before
 * its sign or trend is read, so the text and the arrow agree. Unparsable, NaN or infinite input
 * yields NO_VALUE or FLAT.
 */
package com.brinolix.client.feature.widgets.format

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Formatação e decisões puras dos widgets (Kotlin puro, sem Android — testável na JVM).
 *
 * Regras:
 * - Valores monetários e de margem chegam como texto e são tratados em `BigDecimal`; o `Double` do snapshot
 *   só cruza para `BigDecimal` (via `valueOf`) para arredondar, comparar sinal e exibir.
 * - Locale **US** na formatação (agrupador `,`).
 * - **Dados ausentes** renderizam traço (NO_VALUE) e seta FLAT — nunca "0.00" inventado.
 */
internal object WidgetFormat {

    const val NO_VALUE = "—"
    private const val MINUS = "\u2212"         // − (sinal tipográfico, não o hífen)
    private const val MONEY_DECIMALS = 2
    private const val PERCENT_DECIMALS = 2
    private const val MAX_DIGITS = 8

    /** Faixa de linhas da watchlist: 3 mín • até 6 máx. */
    const val MIN_ROWS = 3
    const val MAX_ROWS = 6

    /**
     * Fallback da watchlist quando não há favoritos suficientes: o widget nunca fica sem preço.
     */
    val DEFAULT_SYMBOLS: List<String> = listOf("EURUSD", "XAUUSD", "GBPUSD", "USDJPY", "BTCUSD", "US500")

    /** Preço com arredondamento HALF_UP nos dígitos do ativo, separador de milhar US. */
    fun price(value: Double, digits: Int): String {
        // NaN and infinity have no BigDecimal form, so they are rejected before valueOf.
        if (value.isNaN() || value.isInfinite()) return NO_VALUE
        // Example: price(1234.5, 2) gives "1,234.50"; a digits value of 10 is clamped to 8, and a
        // negative one to 0.
        return grouped(digits.coerceIn(0, MAX_DIGITS)).format(BigDecimal.valueOf(value))
    }

    /** Variação em % com sinal − / + e 2 casas; o sinal segue o valor arredondado. */
    fun changePercent(value: Double): String {
        if (value.isNaN() || value.isInfinite()) return NO_VALUE
        // The sign is read after rounding, so -0.004 becomes 0.00 and prints as "0.00%" with no
        // sign, while 0.005 prints "+0.01%".
        val rounded = BigDecimal.valueOf(value).setScale(PERCENT_DECIMALS, RoundingMode.HALF_UP)
        return "${signOf(rounded)}${grouped(PERCENT_DECIMALS).format(rounded.abs())}%"
    }

    /** Seta da variação de um símbolo a partir do double do snapshot (FLAT quando ausente). */
    fun trend(value: Double): WidgetTrend {
        if (value.isNaN() || value.isInfinite()) return WidgetTrend.FLAT
        // Uses the same rounding as changePercent, so the arrow matches the printed percentage:
        // -0.004 gives FLAT.
        val rounded = BigDecimal.valueOf(value).setScale(PERCENT_DECIMALS, RoundingMode.HALF_UP)
        return rounded.trendOf()
    }

    /** Valor monetário exibido (saldo/patrimônio/margem livre): BigDecimal + moeda; o sinal só quando negativo. */
    fun money(amount: String?, currency: String): String {
        // Surrounding spaces are trimmed first; null, blank or non-numeric text returns NO_VALUE.
        val rounded = amount?.trim()?.toBigDecimalOrNull()?.setScale(MONEY_DECIMALS, RoundingMode.HALF_UP)
            ?: return NO_VALUE
        val sign = if (rounded.signum() < 0) MINUS else ""
        // Example: "-1234.567" with "USD" gives "−1,234.57 USD"; trimEnd drops the space left by
        // an empty currency.
        return "$sign${grouped(MONEY_DECIMALS).format(rounded.abs())} $currency".trimEnd()
    }

    /** P&L não-realizado exibido: **sempre** com sinal + / − quando não nulo. */
    fun signedMoney(amount: String?, currency: String): String {
        val rounded = amount?.trim()?.toBigDecimalOrNull()?.setScale(MONEY_DECIMALS, RoundingMode.HALF_UP)
            ?: return NO_VALUE
        // Unlike money, positive values get "+": "12.345" gives "+12.35 USD", and an amount that
        // rounds to zero has no sign.
        return "${signOf(rounded)}${grouped(MONEY_DECIMALS).format(rounded.abs())} $currency".trimEnd()
    }

    /** Seta/cor do P&L, em BigDecimal (sem double). */
    fun pnlTrend(amount: String?): WidgetTrend {
        val rounded = amount?.trim()?.toBigDecimalOrNull()
            ?.setScale(MONEY_DECIMALS, RoundingMode.HALF_UP) ?: return WidgetTrend.FLAT
        return rounded.trendOf()
    }

    /** Nível de margem em %; valor ausente ou inválido devolve NO_VALUE. */
    fun marginLevel(value: String?): String {
        // Not rescaled here; grouped(2) rounds and pads, so "150.456" gives "150.46%" and "1500"
        // gives "1,500.00%".
        val rounded = value?.trim()?.toBigDecimalOrNull() ?: return NO_VALUE
        return "${grouped(MONEY_DECIMALS).format(rounded)}%"
    }

    /** Horário do "atualizado às" em `HH:mm` no fuso informado. */
    fun updatedAt(epochMs: Long, zone: ZoneId): String =
        DateTimeFormatter.ofPattern("HH:mm", Locale.US).withZone(zone).format(Instant.ofEpochMilli(epochMs))

    /**
     * Símbolos da watchlist em ordem estável: os favoritos, normalizados e deduplicados, no máximo [MAX_ROWS];
     * abaixo de [MIN_ROWS], complementa pelo fallback preservando a ordem.
     */
    fun watchlistSymbols(favorites: List<String>, fallback: List<String> = DEFAULT_SYMBOLS): List<String> {
        // Uppercasing with the ROOT locale keeps results independent of the device language;
        // distinct keeps the first occurrence before the MAX_ROWS cap.
        val own = favorites.map { it.trim().uppercase(Locale.ROOT) }
            .filter { it.isNotEmpty() }
            .distinct()
            .take(MAX_ROWS)
        if (own.size >= MIN_ROWS) return own
        // With the default fallback, [" eurusd", "EURUSD"] becomes [EURUSD, XAUUSD, GBPUSD]; the
        // result is capped at MIN_ROWS, not MAX_ROWS.
        return (own + fallback.map { it.uppercase(Locale.ROOT) }).distinct().take(MIN_ROWS)
    }

    /**
     * Quantas linhas cabem na área de [heightDp]: `(altura − cabeçalho) / alturaDaLinha` inteiro,
     * clamp em [1 .. [MAX_ROWS]]. Altura de linha inválida devolve 1.
     */
    fun visibleRows(heightDp: Float, headerDp: Float, rowDp: Float): Int {
        if (rowDp <= 0f) return 1
        // toInt truncates: a height of 200, a header of 40 and a row of 50 give 3.2, so 3 rows. A
        // header taller than the area gives 0 or less, which is raised to 1.
        val rows = ((heightDp - headerDp) / rowDp).toInt()
        return rows.coerceIn(1, MAX_ROWS)
    }

    private fun grouped(decimals: Int): DecimalFormat {
        // The fixed zeros after the point force exactly that many decimals; zero decimals drop the
        // point.
        val pattern = if (decimals > 0) "#,##0." + "0".repeat(decimals) else "#,##0"
        // US symbols fix comma grouping and a dot as the decimal point, whatever the device
        // locale.
        return DecimalFormat(pattern, DecimalFormatSymbols(Locale.US)).apply {
            roundingMode = RoundingMode.HALF_UP
        }
    }

    /**
     * Zero gets no sign, so a value that rounds to 0.00 never reads as +0.00.
     */
    private fun signOf(rounded: BigDecimal): String = when {
        rounded.signum() > 0 -> "+"
        rounded.signum() < 0 -> MINUS
        else -> ""
    }

    private fun BigDecimal.trendOf(): WidgetTrend = when {
        signum() > 0 -> WidgetTrend.UP
        signum() < 0 -> WidgetTrend.DOWN
        else -> WidgetTrend.FLAT
    }
}
