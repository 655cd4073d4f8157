/*
 * Lists the indicators that can vote and tags each one with its category. Entries are looked up by
 * position, so the order of the declarations matters.
 */
package com.brinolix.client.core.chartmath.rating

/**
 * The indicators counted by the technical rating, in two categories (Moving Averages + Oscillators):
 * 6 SMA + 6 EMA + Ichimoku base line = 13 moving-average votes, and
 * RSI + Stochastic + CCI + ADX + Williams %R + Momentum + MACD = 7 oscillator votes.
 * 20 votes total; the rating needs [TechnicalRating.MIN_MA_VOTES] moving-average votes to report.
 */
enum class RatingIndicator(val group: RatingGroupKind) {
    /**
     * The SMA and EMA entries must stay paired in the order of MA_LENGTHS. TechnicalRating maps
     * length index i to entries[2i] and entries[2i+1], so index 3 gives SMA_50 and EMA_50. Putting
     * any entry before or between these pairs would make votes go to the wrong indicator.
     */
    SMA_10(RatingGroupKind.MOVING_AVERAGES),
    EMA_10(RatingGroupKind.MOVING_AVERAGES),
    SMA_20(RatingGroupKind.MOVING_AVERAGES),
    EMA_20(RatingGroupKind.MOVING_AVERAGES),
    SMA_30(RatingGroupKind.MOVING_AVERAGES),
    EMA_30(RatingGroupKind.MOVING_AVERAGES),
    SMA_50(RatingGroupKind.MOVING_AVERAGES),
    EMA_50(RatingGroupKind.MOVING_AVERAGES),
    SMA_100(RatingGroupKind.MOVING_AVERAGES),
    EMA_100(RatingGroupKind.MOVING_AVERAGES),
    SMA_200(RatingGroupKind.MOVING_AVERAGES),
    EMA_200(RatingGroupKind.MOVING_AVERAGES),
    ICHIMOKU_BASE_26(RatingGroupKind.MOVING_AVERAGES), // price vs the Kijun 26 line

    RSI_14(RatingGroupKind.OSCILLATORS),
    STOCH_14_3_3(RatingGroupKind.OSCILLATORS),         // %K vs %D
    CCI_20(RatingGroupKind.OSCILLATORS),
    ADX_14(RatingGroupKind.OSCILLATORS),               // +DI vs −DI (trend strength > 20)
    WILLIAMS_R_14(RatingGroupKind.OSCILLATORS),
    MOMENTUM_10(RatingGroupKind.OSCILLATORS),
    MACD_12_26_9(RatingGroupKind.OSCILLATORS),         // MACD line vs signal line
}
