/*
 * On a true request, shows all markets and then clears the saved flag; a false value does nothing.
 */
package com.brinolix.client.feature.trade.tab

import kotlinx.coroutines.flow.FlowCollector

internal class ShowAllMarketsCollector(
    private val model: TradeViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(requested: Boolean) {
        if (requested) {
            model.showAllMarkets(true)
            model.savedStateHandle["quotes_show_all_markets"] = false
        }
    }
}
