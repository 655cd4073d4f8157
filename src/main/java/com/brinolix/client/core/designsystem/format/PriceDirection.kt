/*
 * Maps a signed price change to up, down or flat with its arrow glyph; the string overload parses
 * a decimal and reuses the numeric rule, falling back to FLAT when parsing fails.
 */
package com.brinolix.client.core.designsystem.format

/** Up/down/flat direction for a price change, arrow included. */
enum class PriceDirection(val arrow: String) {
    UP("▲"),
    DOWN("▼"),
    FLAT("");

    companion object {
        /**
         * Zero, negative zero and NaN all land in FLAT, because every comparison with NaN is
         * false.
         */
        fun of(change: Double): PriceDirection = when {
            change > 0 -> UP
            change < 0 -> DOWN
            else -> FLAT
        }

        /** Direction from a signed decimal string (`"-0.10"` → [DOWN]). */
        fun of(signedDecimal: String): PriceDirection =
            signedDecimal.toBigDecimalOrNull()?.signum()?.let { of(it.toDouble()) } ?: FLAT
    }
}
