/*
 * Gives the five score bands and a state for having too few votes.
 */
package com.brinolix.client.core.chartmath.rating

enum class RatingVerdict {
    STRONG_SELL, SELL, NEUTRAL, BUY, STRONG_BUY,

    /** Too few votes to rate: fewer than [TechnicalRating.MIN_MA_VOTES] moving-average votes, or an empty group. */
    NOT_ENOUGH_DATA,
}
