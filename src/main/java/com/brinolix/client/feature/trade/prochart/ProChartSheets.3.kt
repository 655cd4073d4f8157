/*
 * Turns each control event of the indicator edit sheet into one new IndicatorConfig, built from
 * the config and, where needed, the spec or params passed in by the caller. Parameter callbacks
 * take a generic ParamSpec and cast it to the kind their control edits, so each must be wired only
 * to a spec of that kind. Pickers turn a position straight into a list entry or enum constant, so
 * the options shown must keep that order.
 */
package com.brinolix.client.feature.trade.prochart

import com.brinolix.client.core.chartmath.indicators.DecimalParam
import com.brinolix.client.core.chartmath.indicators.IndicatorConfig
import com.brinolix.client.core.chartmath.indicators.IndicatorParams
import com.brinolix.client.core.chartmath.indicators.IndicatorSpec
import com.brinolix.client.core.chartmath.indicators.IntParam
import com.brinolix.client.core.chartmath.indicators.MaType
import com.brinolix.client.core.chartmath.indicators.MaTypeParam
import com.brinolix.client.core.chartmath.indicators.ParamSpec
import com.brinolix.client.core.chartmath.indicators.ParamValue
import com.brinolix.client.core.chartmath.indicators.PlotSpec
import com.brinolix.client.core.chartmath.indicators.PriceSource
import com.brinolix.client.core.chartmath.indicators.SeriesColor
import com.brinolix.client.core.chartmath.indicators.SourceParam

// Change callbacks of the indicator edit sheet: each one applies an [IndicatorEdits]
// update to the current config and hands the result to onChange.

private fun indicatorMethodPicked(
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    methods: List<String>,
    index: Int,
) {
    // The index must lie within methods, and the string at that position is passed on unchanged,
    // so the picker must show this same list.
    onChange(IndicatorEdits.withMethod(config, methods[index]))
}

private fun indicatorIntParamStepped(
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    param: ParamSpec,
    params: IndicatorParams,
    direction: Int,
) {
    // A spec that is not an IntParam throws ClassCastException here. The current value is read
    // from params rather than from config, so params must describe the same config being edited.
    val intParam = param as IntParam
    onChange(
        IndicatorEdits.withParam(
            config,
            intParam.key,
            ParamValue.IntValue(IndicatorEdits.stepInt(params.int(intParam.key), direction, intParam)),
        )
    )
}

private fun indicatorIntParamTyped(
    param: ParamSpec,
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    text: String,
) {
    val intParam = param as IntParam
    // parseInt yields null for text it rejects; then onChange is never called, so a partial or
    // invalid entry leaves the config as it was.
    IndicatorEdits.parseInt(text, intParam)
        ?.let { value ->
            onChange(IndicatorEdits.withParam(config, intParam.key, ParamValue.IntValue(value)))
        }
}

private fun indicatorDecimalParamStepped(
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    param: ParamSpec,
    params: IndicatorParams,
    direction: Int,
) {
    // A spec that is not a DecimalParam throws ClassCastException; as with integers, the value
    // being stepped comes from params.
    val decimalParam = param as DecimalParam
    onChange(
        IndicatorEdits.withParam(
            config,
            decimalParam.key,
            ParamValue.DecimalValue(
                IndicatorEdits.stepDecimal(params.decimal(decimalParam.key), direction, decimalParam),
            ),
        )
    )
}

private fun indicatorDecimalParamTyped(
    param: ParamSpec,
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    text: String,
) {
    val decimalParam = param as DecimalParam
    // A null from parseDecimal skips onChange, so rejected text changes nothing.
    IndicatorEdits.parseDecimal(text, decimalParam)
        ?.let { value ->
            onChange(IndicatorEdits.withParam(config, decimalParam.key, ParamValue.DecimalValue(value)))
        }
}

private fun indicatorSourceParamPicked(
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    param: ParamSpec,
    index: Int,
) {
    // The index is a position in PriceSource's declaration order, so the picker must list sources
    // in that order; an index past the end throws.
    val sourceParam = param as SourceParam
    onChange(
        IndicatorEdits.withParam(
            config,
            sourceParam.key,
            ParamValue.SourceValue(PriceSource.entries[index]),
        )
    )
}

private fun indicatorMaTypeParamPicked(
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    param: ParamSpec,
    index: Int,
) {
    // Same rule as for sources: the index follows MaType's declaration order.
    val maTypeParam = param as MaTypeParam
    onChange(
        IndicatorEdits.withParam(
            config,
            maTypeParam.key,
            ParamValue.MaTypeValue(MaType.entries[index]),
        )
    )
}

private fun indicatorPlotColorPicked(
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    spec: IndicatorSpec,
    plot: PlotSpec,
    color: SeriesColor,
) {
    onChange(IndicatorEdits.withColor(config, spec, plot.key, color))
}

private fun indicatorPlotWidthChanged(
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    spec: IndicatorSpec,
    plot: PlotSpec,
    width: Float,
) {
    // The width goes to withWidth exactly as given, with no range check in this callback.
    onChange(IndicatorEdits.withWidth(config, spec, plot.key, width))
}

private fun indicatorLevelAdded(
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    spec: IndicatorSpec,
) {
    // Adding a level takes the spec as well as the config, while removal below needs only the
    // config and a position.
    onChange(IndicatorEdits.withLevelAdded(config, spec))
}

private fun indicatorLevelChanged(
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    spec: IndicatorSpec,
    index: Int,
    value: Double,
) {
    onChange(IndicatorEdits.withLevel(config, spec, index, value))
}

private fun indicatorLevelRemoved(
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    index: Int,
) {
    onChange(IndicatorEdits.withLevelRemoved(config, index))
}

private fun indicatorDefaultsApplied(
    onChange: (IndicatorConfig) -> Unit,
    config: IndicatorConfig,
    spec: IndicatorSpec,
) {
    // Both config and spec go to defaults, which builds the reset config from them.
    onChange(IndicatorEdits.defaults(config, spec))
}
