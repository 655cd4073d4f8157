/*
 * Clears the chart selection whenever a non-null value arrives.
 */
package com.brinolix.client.core.chart

import kotlinx.coroutines.flow.FlowCollector

/** Каждое непустое значение снимает выделение в [state]. */
internal class ChartStateSelectionCollector(private val state: ChartState) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // Null values are ignored, and the current selection stays.
        if (value != null) state.select(null)
    }
}
