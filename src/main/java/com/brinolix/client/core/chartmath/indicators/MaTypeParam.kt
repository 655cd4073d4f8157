package com.brinolix.client.core.chartmath.indicators

/** A moving-average-type selector (SMA/EMA/WMA) for indicators that use a moving average. */
data class MaTypeParam(
    override val key: String,
    val default: MaType,
) : ParamSpec
