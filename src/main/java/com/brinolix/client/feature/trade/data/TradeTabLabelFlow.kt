/*
 * Turns a stream of stored preferences into a stream of tab label modes by wrapping each
 * downstream collector.
 */
package com.brinolix.client.feature.trade.data

import androidx.datastore.preferences.core.Preferences
import com.brinolix.client.feature.trade.domain.TradeTabLabelMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TradeTabLabelFlow(private val flow: Flow<Preferences>) : Flow<TradeTabLabelMode> {
    /**
     * Each collect call collects the upstream again, and every snapshot yields one mode, even when
     * unchanged.
     */
    override suspend fun collect(collector: FlowCollector<TradeTabLabelMode>) = flow.collect(TradeTabLabelCollector(collector))
}
