/*
 * Parses and rounds price and volume values as BigDecimal, using HALF_UP rounding and plain
 * (non-exponent) output.
 */
package com.brinolix.client.feature.trade.domain

import java.math.BigDecimal
import java.math.RoundingMode

/** Parses a decimal, accepting ',' as separator; null, anything but digits, '.' and '-' (NaN/Infinity too) → null, not a crash. */
fun String?.toDecimalOrNull(): BigDecimal? {
    val clean = this?.trim()?.replace(',', '.') ?: return null
    if (clean.isEmpty()) return null
    // The character filter also rejects forms such as "1e5" and "+1", which toBigDecimalOrNull
    // alone would accept.
    if (!clean.all { it.isDigit() || it == '.' || it == '-' }) return null
    return clean.toBigDecimalOrNull()
}

fun Double.toPriceDecimal(digits: Int): BigDecimal = BigDecimal.valueOf(this).setScale(digits, RoundingMode.HALF_UP)

fun BigDecimal.toPriceString(digits: Int): String = setScale(digits, RoundingMode.HALF_UP).toPlainString()

/**
 * Example: step 0.010 gives 2 decimals, and step 10 gives scale -1, which is raised to 0.
 */
fun BigDecimal.decimalsOfStep(): Int = stripTrailingZeros().scale().coerceAtLeast(0)

/**
 * Example: 1.2300 with 2 digits fits, because trailing zeros are stripped first.
 */
fun BigDecimal.fitsDigits(digits: Int): Boolean = stripTrailingZeros().scale() <= digits
