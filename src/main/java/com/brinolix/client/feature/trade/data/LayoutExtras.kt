/*
 * Groups four string-keyed maps of JSON canvas settings kept with a layout, each defaulting to
 * empty.
 */
package com.brinolix.client.feature.trade.data

import kotlinx.serialization.json.JsonElement

/**
 * Extra canvas settings stored alongside a layout.
 */
data class LayoutExtras(
    val top: Map<String, JsonElement> = emptyMap(),
    val display: Map<String, JsonElement> = emptyMap(),
    val indicators: Map<String, Map<String, JsonElement>> = emptyMap(),
    /** Indicator parameters, per indicator key. */
    val indicatorParams: Map<String, Map<String, JsonElement>> = emptyMap(),
) {
    companion object {
        /**
         * Shared all-empty instance; any default-built LayoutExtras equals it by data-class
         * equality.
         */
        val NONE = LayoutExtras()
    }
}
