/*
 * Adapts a balance collector so it can receive live-account snapshots.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.feature.trade.data.LiveAccount
import kotlinx.coroutines.flow.FlowCollector

/** Maps live-account snapshots to their account balance. */
internal class BalanceCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<LiveAccount?> {
    /**
     * A missing account, summary or snapshot emits null instead of skipping, so each snapshot
     * yields one value.
     */
    override suspend fun emit(value: LiveAccount?) {
        collector.emit(value?.account?.summary?.balance)
    }
}
