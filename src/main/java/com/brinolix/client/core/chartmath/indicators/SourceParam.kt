package com.brinolix.client.core.chartmath.indicators

/** A parameter whose value is a [PriceSource] (e.g. an MA's source). */
data class SourceParam(override val key: String, val default: PriceSource) : ParamSpec
