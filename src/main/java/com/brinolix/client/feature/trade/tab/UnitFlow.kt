/*
 * Each collect starts a fresh upstream collection and forwards one emission per upstream value.
 */
package com.brinolix.client.feature.trade.tab

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Turns every emitted symbol set into a plain Unit tick
private class UnitFlow(private val upstream: Flow<Set<String>>) : Flow<Unit> {

    override suspend fun collect(collector: FlowCollector<Unit>) {
        upstream.collect(Collector(collector))
    }

    private class Collector(private val downstream: FlowCollector<Unit>) : FlowCollector<Set<String>> {
        /**
         * The set is ignored, so an empty or repeated set still ticks.
         */
        override suspend fun emit(value: Set<String>) = downstream.emit(Unit)
    }

}
