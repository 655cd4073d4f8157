/*
 * Turns indicator configurations into short summary strings such as a name followed by parameter
 * values in parentheses. The from factory resolves each registered indicator's short-name resource
 * once into a map keyed by type, and also loads the VWAP intraday string. legend then looks up the
 * spec in the registry, wraps the raw params in IndicatorParams and renders one token for each
 * spec parameter.
 */
package com.brinolix.client.feature.trade.instrument.chart

import android.content.res.Resources
import com.brinolix.client.core.chartmath.indicators.DecimalParam
import com.brinolix.client.core.chartmath.indicators.IndicatorConfig
import com.brinolix.client.core.chartmath.indicators.IndicatorParams
import com.brinolix.client.core.chartmath.indicators.IndicatorRegistry
import com.brinolix.client.core.chartmath.indicators.IndicatorSpec
import com.brinolix.client.core.chartmath.indicators.IntParam
import com.brinolix.client.core.chartmath.indicators.MaTypeParam
import com.brinolix.client.core.chartmath.indicators.SourceParam
import com.brinolix.client.feature.trade.R

/**
 * Short labels for the chart-state summary line. Short names come from the indicator string
 * resources, falling back to the indicator type id.
 */
class IndicatorLabels(
    private val shortNames: Map<String, String>,
    val vwapIntradayOnly: String,
) {
    /** The localized short name for [type], or [type] itself when none is known. */
    fun shortName(type: String): String = shortNames[type] ?: type

    /**
     * A summary line readable without the sheet open: the short name followed by the parameter
     * values in the spec's order; a source parameter is omitted at its default value.
     */
    fun legend(config: IndicatorConfig): String {
        // An unregistered type yields the raw type string with no parameter list.
        val spec = IndicatorRegistry.spec(config.type) ?: return config.type
        return legend(spec, IndicatorParams(spec, config.params))
    }

    fun legend(spec: IndicatorSpec, params: IndicatorParams): String {
        // mapNotNull drops only a source parameter left at its default. A source that differs from
        // the default shows as its lowercased enum name, while a moving-average type keeps its
        // enum name unchanged.
        val tokens = spec.params.mapNotNull { field ->
            when (field) {
                is IntParam -> params.int(field.key).toString()
                is DecimalParam -> IndicatorStrings.decimal(params.decimal(field.key))
                is SourceParam -> params.source(field.key)
                    .takeIf { it != field.default }
                    ?.name
                    ?.lowercase()
                is MaTypeParam -> params.maType(field.key).name
            }
        }
        val name = shortName(spec.type)
        // For example, name "X" with tokens ["20", "2"] gives "X(20, 2)", and an empty token list
        // gives just "X".
        return if (tokens.isEmpty()) name else tokens.joinToString(", ", prefix = "$name(", postfix = ")")
    }

    companion object {
        /**
         * When a registered type has no texts or no short resource, its type id is stored as the
         * value, so the fallback in shortName only applies to types that are not in the registry.
         */
        fun from(resources: Resources): IndicatorLabels = IndicatorLabels(
            shortNames = IndicatorRegistry.all.associate { spec ->
                spec.type to
                    ((IndicatorStrings.texts(spec.type)?.short)?.let(resources::getString)
                        ?: spec.type)
            },
            vwapIntradayOnly = resources.getString(R.string.trade_indicator_vwap_intraday),
        )
    }
}
