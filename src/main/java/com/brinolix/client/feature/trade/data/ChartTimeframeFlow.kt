/*
 * Wraps the downstream collector in a ChartTimeframeCollector and collects upstream through it,
 * so every preferences snapshot produces one Timeframe-or-null emission.
 */
package com.brinolix.client.feature.trade.data

import androidx.datastore.preferences.core.Preferences
import com.brinolix.client.core.model.Timeframe
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** The stored chart timeframe, or null if never set or not a known entry. */
public class ChartTimeframeFlow(internal val upstream: Flow<Preferences>) : Flow<Timeframe?> {
    override suspend fun collect(collector: FlowCollector<Timeframe?>): Unit {
        upstream.collect(ChartTimeframeCollector<Any?>(collector))
    }
}
