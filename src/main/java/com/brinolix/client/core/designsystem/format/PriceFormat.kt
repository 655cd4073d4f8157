/*
 * Turns a double price into fixed-digit text, then slices that text from its end into big figure,
 * two emphasized digits and an optional pipette. The parts function always formats before
 * splitting, and changePercent borrows PriceDirection for its arrow.
 */
package com.brinolix.client.core.designsystem.format

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

/** Symbol-aware price formatting. */
object PriceFormat {
    /** Formats [price]; pass the instrument's digit count. */
    fun format(price: Double, digits: Int): String =
        // Scale into the instrument's fixed digit count, rounding HALF_UP.
        BigDecimal.valueOf(price).setScale(digits, RoundingMode.HALF_UP).toPlainString()

    /**
     * The three-part rendering for the emphasized price display:
     * big figure + last-two digits + pipette tenth. Only FX instruments
     * (digits 5/3) get a pipette; with fewer than two digits everything
     * goes into the big figure.
     */
    fun parts(price: Double, digits: Int): PriceParts = split(format(price, digits), digits)

    internal fun split(text: String, digits: Int): PriceParts {
        val hasPipette = digits == 5 || digits == 3
        val pipette = if (hasPipette) text.takeLast(1) else ""
        val body = text.dropLast(pipette.length)
        // With digits 0 or 1 the whole rounded text is the big figure, for example "105" at digits
        // 0.
        if (digits < 2) {
            return PriceParts(bigFigure = body, emphasis = "", pipette = pipette)
        }
        // Example: 1.234565 at digits 5 rounds to "1.23457", so the pipette is "7", the body is
        // "1.2345", the big figure is "1.23" and the emphasis is "45".
        val big = body.dropLast(2)
        val emphasis = body.takeLast(2)
        return PriceParts(bigFigure = big, emphasis = emphasis, pipette = pipette)
    }

    /** Formatted percent-change label with direction arrow. */
    fun changePercent(changePercent: Double): String {
        val direction = PriceDirection.of(changePercent)
        // Locale.US forces a dot as the decimal separator, and the absolute value is used because
        // the arrow carries the sign.
        val value = "%.2f %%".format(Locale.US, kotlin.math.abs(changePercent))
        return if (direction == PriceDirection.FLAT) value else "${direction.arrow} $value"
    }
}
