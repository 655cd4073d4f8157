/*
 * Turns typed funding amounts into BigDecimal values and checks them against a method's terms.
 * sanitize cleans keystrokes and parse turns the cleaned text into a number. check returns the
 * first AmountError that applies, and quote derives the fee and net from the amount rounded to
 * cents. fee, quote and toWire all use the two-decimal scale with HALF_UP rounding.
 */
package com.brinolix.client.feature.fund.domain

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Pure amount rules, BigDecimal only: at most 2 decimal places.
 */
object AmountRules {
    const val DECIMALS = 2

    /**
     * Keeps "digits[.digits≤2]". Comma is normalized
     * to dot, a bare separator becomes "0.", leading zeros collapse, excess
     * digits/separators are dropped as typed.
     */
    fun sanitize(raw: String): String {
        val out = StringBuilder()
        var haveDot = false
        var fraction = 0
        for (c in raw) {
            when {
                // Digits before the separator are not limited; only the fraction is capped at
                // DECIMALS.
                c.isDigit() && !haveDot -> out.append(c)
                c.isDigit() && fraction < DECIMALS -> {
                    out.append(c)
                    fraction++
                }
                (c == '.' || c == ',') && !haveDot -> {
                    haveDot = true
                    // A leading separator gets a zero in front, so ",5" becomes "0.5".
                    if (out.isEmpty()) out.append('0')
                    out.append('.')
                }
                // anything else (extra separators, third decimal digit, letters…) dropped
            }
        }
        var s = out.toString()
        // Strips a leading zero only while a digit follows it, so "007" becomes "7", while "0.5"
        // and "0" stay unchanged.
        while (s.length > 1 && s[0] == '0' && s[1].isDigit()) s = s.substring(1)
        return s
    }

    /** Parses sanitized input; null when blank/incomplete ("5." keeps parsing 5). */
    fun parse(input: String): BigDecimal? {
        val text = input.trim().replace(',', '.')
        if (text.isEmpty()) return null
        // BigDecimal accepts "5.", ".5", "0007"; only digits and dots are let through.
        if (text.any { !it.isDigit() && it != '.' }) return null
        return text.toBigDecimalOrNull()
    }

    /** Fee for [amount]: fixedFee + amount × percentFee / 100, rounded to cents. */
    fun fee(amount: BigDecimal, terms: MethodTerms): BigDecimal =
        (terms.feeFixed + (amount * terms.feePercent)
            .movePointLeft(2)) // percent → fraction
            .setScale(DECIMALS, RoundingMode.HALF_UP)

    /** Full client-side check; null = acceptable. */
    fun check(
        input: String,
        terms: MethodTerms? = null,
        available: BigDecimal? = null,
    ): AmountError? {
        if (input.isBlank()) return AmountError.Required
        val amount = parse(input) ?: return AmountError.Invalid
        // Zero is reported as Invalid rather than BelowMin.
        if (amount.signum() <= 0) return AmountError.Invalid
        // stripTrailingZeros lets "5.00" or "5.000" pass, while "5.001" fails.
        if (amount.stripTrailingZeros().scale() > DECIMALS) return AmountError.TooManyDecimals
        if (terms != null && amount < terms.min) return AmountError.BelowMin(terms.min)
        if (terms != null && amount > terms.max) return AmountError.AboveMax(terms.max)
        if (available != null && amount > available) return AmountError.AboveAvailable(available)
        // Example: a fixed fee of 1.00 plus 2% on an amount of 1.00 gives a fee of 1.02, which is
        // not below the amount.
        if (terms != null && fee(amount, terms) >= amount) return AmountError.FeeNotBelowAmount
        return null
    }

    fun quote(input: String, terms: MethodTerms): AmountQuote? {
        val amount = parse(input)?.takeIf { it.signum() > 0 } ?: return null
        // Unlike check, quote rounds excess decimals instead of rejecting them, so "10.005" quotes
        // 10.01.
        val scaled = amount.setScale(DECIMALS, RoundingMode.HALF_UP)
        val fee = fee(scaled, terms)
        return AmountQuote(amount = scaled, fee = fee, net = scaled - fee)
    }

    /** Wire form with two decimals, e.g. BigDecimal("7.40") → "7.40". */
    fun toWire(amount: BigDecimal): String = amount.setScale(DECIMALS, RoundingMode.HALF_UP).toPlainString()
}
