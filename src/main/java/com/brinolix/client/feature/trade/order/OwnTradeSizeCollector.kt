/*
 * Copies the own trade size from each emitted preferences value into the order view model's state
 * through its mutate function.
 */
package com.brinolix.client.feature.trade.order

import com.brinolix.client.feature.trade.data.TradingPreferences

import kotlinx.coroutines.flow.FlowCollector

internal class OwnTradeSizeCollector(private val viewModel: NewOrderViewModel) :
    FlowCollector<TradingPreferences> {
    override suspend fun emit(prefs: TradingPreferences) {
        viewModel.mutate { it.copy(ownTradeSize = prefs.ownTradeSize) }
    }
}
