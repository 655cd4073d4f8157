/*
 * Turns each preferences snapshot from the source into an open-trades sort, one value per
 * snapshot, starting a new source collection on every collect call.
 */
package com.brinolix.client.feature.trade.data

import androidx.datastore.preferences.core.Preferences
import com.brinolix.client.feature.trade.domain.OpenTradesSort
import com.brinolix.client.feature.trade.domain.OpenTradesSorting
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class OpenTradesSortFlow(private val source: Flow<Preferences>) : Flow<OpenTradesSort> {
    override suspend fun collect(collector: FlowCollector<OpenTradesSort>) {
        // Nothing is cached, and downstream emit runs inside the source's collection, so a slow
        // collector suspends the source.
        source.collect(
            object : FlowCollector<Preferences> {
                override suspend fun emit(value: Preferences) {
                    // An absent key yields null here, and OpenTradesSorting.of decides what that
                    // maps to.
                    collector.emit(OpenTradesSorting.of(value[TradePreferencesStore.OPEN_TRADES_SORT]))
                }
            },
        )
    }
}
