/*
 * Turns each preferences snapshot into a ChartType by matching the stored string against entry
 * names, and forwards the result downstream once per snapshot.
 */
package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.model.ChartType
import kotlinx.coroutines.flow.FlowCollector

class ChartTypeOrNullCollector<T : Any?>(private val downstream: FlowCollector<ChartType?>) :
    FlowCollector<androidx.datastore.preferences.core.Preferences> {
    override suspend fun emit(`value`: androidx.datastore.preferences.core.Preferences): Unit {
        val stored = `value`[TradePreferencesStore.CHART_TYPE]
        // Unknown stored names map to null like a missing value
        val type = if(stored != null) {
            // Linear scan with an exact, case-sensitive name match; a stored string matching no
            // entry yields null.
            ChartType.entries.firstOrNull { `t`: ChartType -> `t`.name == stored }
        } else {
            null
        }

        downstream.emit(type)
    }
}
