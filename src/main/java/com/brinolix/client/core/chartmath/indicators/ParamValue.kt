/*
 * Wraps each kind of parameter value in a sealed variant, so consumers can match exhaustively on
 * integer, decimal, price-source and MaType values.
 */
package com.brinolix.client.core.chartmath.indicators

/** The typed parameter value flowing into a calculator via [IndicatorParams]. */
sealed interface ParamValue {

    data class IntValue(val value: Int) : ParamValue

    data class DecimalValue(val value: Double) : ParamValue

    data class SourceValue(val value: PriceSource) : ParamValue

    data class MaTypeValue(val value: MaType) : ParamValue
}
