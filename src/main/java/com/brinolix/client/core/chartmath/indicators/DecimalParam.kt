/*
 * Describes a tunable decimal indicator parameter with default, bounds and step.
 */
package com.brinolix.client.core.chartmath.indicators

data class DecimalParam(
    override val key: String,
    val default: Double,
    val min: Double,
    val max: Double,
    val step: Double,
) : ParamSpec
