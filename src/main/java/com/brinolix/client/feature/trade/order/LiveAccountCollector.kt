/*
 * Writes each emitted live account's account into the order state through mutate; a null emission
 * sets that field to null.
 */
package com.brinolix.client.feature.trade.order

import com.brinolix.client.feature.trade.data.LiveAccount

import kotlinx.coroutines.flow.FlowCollector

internal class LiveAccountCollector(private val viewModel: NewOrderViewModel) :
    FlowCollector<LiveAccount?> {
    override suspend fun emit(live: LiveAccount?) {
        viewModel.mutate { it.copy(account = live?.account) }
    }
}
