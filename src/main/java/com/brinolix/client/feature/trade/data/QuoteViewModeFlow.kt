/*
 * Maps each preferences snapshot into a quote view mode, emitting once per snapshot while the
 * caller keeps collecting.
 */
package com.brinolix.client.feature.trade.data

import androidx.datastore.preferences.core.Preferences
import com.brinolix.client.feature.trade.domain.QuoteViewMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class QuoteViewModeFlow(private val source: Flow<Preferences>) : Flow<QuoteViewMode> {
    override suspend fun collect(collector: FlowCollector<QuoteViewMode>) {
        // Identical snapshots are not filtered, so downstream may see the same mode repeated.
        source.collect(
            object : FlowCollector<Preferences> {
                override suspend fun emit(value: Preferences) {
                    // A missing key passes null to QuoteViewMode.of, which resolves it.
                    collector.emit(QuoteViewMode.of(value[TradePreferencesStore.QUOTE_VIEW_MODE]))
                }
            },
        )
    }
}
