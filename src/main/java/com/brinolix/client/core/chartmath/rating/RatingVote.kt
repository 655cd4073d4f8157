/*
 * Gives the three outcomes a single indicator can vote for.
 */
package com.brinolix.client.core.chartmath.rating

enum class RatingVote { BUY, NEUTRAL, SELL }
