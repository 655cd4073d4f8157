package com.brinolix.client.core.chartmath.indicators

/** One computed indicator: its config snapshot, calculator, and owned buffers. */
internal class ComputedItem(
    val id: String,
    val params: IndicatorParams,
    val calculator: IndicatorCalculator,
    val buffers: IndicatorBuffers,
)
