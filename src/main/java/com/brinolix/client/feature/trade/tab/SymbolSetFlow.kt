/*
 * Converts each symbol list emitted upstream into a set, one emission per list.
 */
package com.brinolix.client.feature.trade.tab

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class SymbolSetFlow(
    private val upstream: Flow<List<String>>,
) : Flow<Set<String>> {

    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        upstream.collect(Collector(collector))
    }

    private class Collector(
        private val downstream: FlowCollector<Set<String>>,
    ) : FlowCollector<List<String>> {
        override suspend fun emit(value: List<String>) {
            // Duplicates collapse, so [A, A, B] emits {A, B}, and an empty list emits an empty
            // set.
            downstream.emit(value.toSet())
        }
    }

}
