package com.brinolix.client.core.chartmath.rating

/**
 * A full rating readout. [total] is the −1…+1 score and [verdict] its classification; each group
 * carries its own tally and `score`. [votes] exposes the raw per-indicator votes.
 */
data class TechnicalSummary(
    val total: Double,
    val verdict: RatingVerdict,
    val movingAverages: RatingGroup,
    val oscillators: RatingGroup,
    val votes: Map<RatingIndicator, RatingVote>,
    /** Time of the bar evaluated (the last bar), or null when there was no data. */
    val barTime: Long?,
)
