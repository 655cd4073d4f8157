/*
 * Holds the selected timeframe, which defaults to H1, and its technical summary, which starts as
 * Idle.
 */
package com.brinolix.client.feature.trade.instrument.insights

import com.brinolix.client.core.chartmath.rating.TechnicalSummary
import com.brinolix.client.core.model.Timeframe

public data class TechnicalState(
  val timeframe: Timeframe = Timeframe.H1,
  val summary: Loadable<TechnicalSummary> = Loadable.Idle,
)
