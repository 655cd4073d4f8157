/*
 * Pairs a listed instrument with the numeric series drawn as its sparkline.
 */
package com.brinolix.client.feature.trade.instrument.insights

import com.brinolix.client.core.model.InstrumentListItemDto

public data class RelatedCard(
  val instrument: InstrumentListItemDto,
  val sparkline: List<Double>,
)
