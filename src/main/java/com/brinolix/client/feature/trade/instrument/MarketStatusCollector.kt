/*
 * Adapts a collector of close times so it can consume pairs of detail and string, ignoring the
 * pair's second element.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.core.model.InstrumentDetailDto
import kotlinx.coroutines.flow.FlowCollector

// Maps the detail to its next market close time.
internal class MarketStatusCollector(private val downstream: FlowCollector<String?>) :
    FlowCollector<Pair<InstrumentDetailDto?, *>> {
    /**
     * A null detail or null market status emits null instead of dropping the emission.
     */
    override suspend fun emit(value: Pair<InstrumentDetailDto?, *>) =
        downstream.emit(value.first?.marketStatus?.nextCloseAt)
}
