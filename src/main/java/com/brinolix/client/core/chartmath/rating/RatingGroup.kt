/*
 * Holds one category's buy, neutral and sell counts and derives its score and verdict from them.
 */
package com.brinolix.client.core.chartmath.rating

/** One category's tally. [score] = (buy − sell) / votes ∈ [−1, +1]; 0 when no votes. */
data class RatingGroup(val buy: Int, val neutral: Int, val sell: Int) {
    val votes: Int get() = buy + neutral + sell
    /**
     * For example, 7 buy, 2 neutral and 4 sell give 13 votes and a score of 3/13 ≈ 0.23, which is
     * BUY.
     */
    val score: Double get() = if (votes == 0) 0.0 else (buy - sell).toDouble() / votes
    val verdict: RatingVerdict get() = if (votes == 0) RatingVerdict.NOT_ENOUGH_DATA else TechnicalRating.verdictOf(score)
}
