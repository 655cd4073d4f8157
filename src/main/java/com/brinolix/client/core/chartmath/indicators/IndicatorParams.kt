/*
 * Resolves an indicator's raw parameter values against its spec once, at construction, into one
 * map per parameter kind, then serves typed reads by key. A value in the input map with no
 * matching param in the spec is dropped. Asking for a key that is absent or held under another
 * kind raises an error rather than returning a default.
 */
package com.brinolix.client.core.chartmath.indicators

/**
 * Read accessor over a resolved parameter map, looked up by key. Missing, type-mismatched or
 * out-of-range entries fall back to the param's default.
 */
class IndicatorParams(spec: IndicatorSpec, values: Map<String, ParamValue>) {

    private val ints = HashMap<String, Int>()
    private val decimals = HashMap<String, Double>()
    private val sources = HashMap<String, PriceSource>()
    private val maTypes = HashMap<String, MaType>()

    init {
        for (p in spec.params) {
            // A value is taken only if its variant matches the param's kind. A NaN decimal or an
            // out-of-range value falls back to the default, e.g. int 0 against min 1. A repeated
            // key keeps the last param's result.
            when (p) {
                is IntParam -> ints[p.key] = (values[p.key] as? ParamValue.IntValue)
                    ?.value
                    ?.takeIf { it in p.min..p.max }
                    ?: p.default
                is DecimalParam -> decimals[p.key] = (values[p.key] as? ParamValue.DecimalValue)
                    ?.value
                    ?.takeIf { !it.isNaN() && it in p.min..p.max }
                    ?: p.default
                is SourceParam -> sources[p.key] = (values[p.key] as? ParamValue.SourceValue)?.value ?: p.default
                is MaTypeParam -> maTypes[p.key] = (values[p.key] as? ParamValue.MaTypeValue)?.value ?: p.default
            }
        }
    }

    /** Integer param. */
    fun int(key: String): Int = ints[key] ?: error("No int parameter '$key'")

    /** Decimal param. */
    fun decimal(key: String): Double = decimals[key] ?: error("No decimal parameter '$key'")

    /** Price-source param. */
    fun source(key: String): PriceSource = sources[key] ?: error("No source parameter '$key'")

    /** Moving-average family param. */
    fun maType(key: String): MaType = maTypes[key] ?: error("No MA type parameter '$key'")
}
