/*
 * Narrows a stream of pairs to their first element, the instrument detail, and ignores the second
 * element, whatever its type.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.core.model.InstrumentDetailDto

import kotlin.Pair

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class InstrumentDetailFlow(
    private val upstream: Flow<Pair<InstrumentDetailDto?, *>>,
) : Flow<InstrumentDetailDto?> {
    override suspend fun collect(collector: FlowCollector<InstrumentDetailDto?>) {
        // Each collect subscribes to the upstream anew.
        upstream.collect(InstrumentDetailCollector(collector))
    }
}
