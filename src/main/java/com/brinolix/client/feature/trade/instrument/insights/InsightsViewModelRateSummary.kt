package com.brinolix.client.feature.trade.instrument.insights

import com.brinolix.client.core.chartmath.rating.TechnicalRating
import com.brinolix.client.core.chartmath.rating.TechnicalSummary
import com.brinolix.client.core.chartmath.series.BarsSnapshot

/** Rates one bar snapshot. */
private suspend fun rateSummary(snapshot: BarsSnapshot): TechnicalSummary =
    TechnicalRating.rate(snapshot)
