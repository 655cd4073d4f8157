/*
 * Collecting this flow starts a new collection of the upstream state flow, wrapping the caller's
 * collector in PreviewKeyCollector; nothing runs before collect.
 */
package com.brinolix.client.feature.trade.order

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each state to its current preview key. */
internal class PreviewKeyFlow(private val upstream: Flow<NewOrderUiState>) : Flow<PreviewKey?> {
    override suspend fun collect(collector: FlowCollector<PreviewKey?>) {
        upstream.collect(PreviewKeyCollector(collector))
    }
}
