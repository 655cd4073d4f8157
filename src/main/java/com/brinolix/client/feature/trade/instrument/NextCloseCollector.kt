/*
 * Treats every emitted string, null included, only as a trigger to republish the quote.
 */
package com.brinolix.client.feature.trade.instrument

import kotlinx.coroutines.flow.FlowCollector

internal class NextCloseCollector(private val vm: InstrumentViewModel) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        vm.publishQuote()
    }
}
