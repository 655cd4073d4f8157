/*
 * Turns each emitted symbol list into true or false, telling the collector whether the view
 * model's current symbol is in that list.
 */
package com.brinolix.client.feature.trade.instrument

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FavoriteFlagFlow(
    private val upstream: Flow<List<String>>,
    private val viewModel: InstrumentViewModel,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(FavoriteFlagCollector(collector, viewModel))
    }
}
