package com.brinolix.client.feature.trade.instrument.insights

/**
 * Both halves of the buy/sell sentiment bar plus a sufficiency flag.
 */
public data class SentimentBar(
  val sellPercent: Int,
  val buyPercent: Int,
  val sufficient: Boolean,
)
