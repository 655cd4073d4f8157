package com.brinolix.client.core.chartmath.indicators

/** An integer-valued parameter (e.g. a period length). */
data class IntParam(
    override val key: String,
    val default: Int,
    val min: Int,
    val max: Int,
) : ParamSpec
