/*
 * Rounds prices to a given digit count and widens bid/ask quotes by a markup in points, always
 * rounding half up through jsRound.
 */
package com.brinolix.client.core.model

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sign

object Pricing {
    fun roundPrice(price: Double, digits: Int): Double {
        val factor = 10.0.pow(digits)
        // round the magnitude and reapply the sign, so negative prices round symmetrically to positive ones
        return sign(price) * jsRound(abs(price) * factor) / factor
    }

    fun applySpreadMarkup(bid: Double, ask: Double, markupPoints: Int, digits: Int): MarkedUpQuote {
        // A point is one unit of the last digit, e.g. 0.0001 when digits is 4.
        val point = 10.0.pow(-digits)
        // Odd markups put the extra point on the ask: 5 gives outside 2 and inside 3.
        val outside = Math.floorDiv(markupPoints, 2)
        val inside = markupPoints - outside
        val newBid = roundPrice(bid - outside * point, digits)
        val newAsk = roundPrice(ask + inside * point, digits)
        // The spread in points is recomputed from the already rounded prices.
        return MarkedUpQuote(newBid, newAsk, jsRound((newAsk - newBid) / point).toInt())
    }

    /**
     * Uses the absolute difference, so the argument order does not matter.
     */
    fun pointsBetween(a: Double, b: Double, digits: Int): Int =
        jsRound(abs(a - b) * 10.0.pow(digits)).toInt()

    // Rounds half up, like JS Math.round: floor(x + 0.5).
    private fun jsRound(x: Double): Double = floor(x + 0.5)
}
