/*
 * Forwards each order state's current preview key, null included, to the downstream collector.
 */
package com.brinolix.client.feature.trade.order

import kotlinx.coroutines.flow.FlowCollector

internal class PreviewKeyCollector(private val downstream: FlowCollector<PreviewKey?>) :
    FlowCollector<NewOrderUiState> {
    override suspend fun emit(value: NewOrderUiState) = downstream.emit(value.currentKey)
}
