package com.brinolix.client.core.chartmath.indicators

/** One indicator instance queued for (re)computation. */
class RecomputeItem(
    val id: String,
    val spec: IndicatorSpec,
    val params: IndicatorParams,
)
