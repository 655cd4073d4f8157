/*
 * Presents a live-account flow as a balance flow by wrapping each downstream collector in
 * BalanceCollector.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.feature.trade.data.LiveAccount
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BalanceFlow(private val source: Flow<LiveAccount?>) : Flow<String?> {

    /**
     * Every collect subscribes to source again.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(BalanceCollector(collector))
    }
}
