/*
 * Wraps a book flow as a flow of tab, range and symbol triples, the shape pairQuery takes as its
 * third argument.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.feature.trade.domain.HistoryRange
import com.brinolix.client.feature.trade.domain.HistoryTab
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BookTripleFlow(
    private val source: Flow<HistoryViewModel.Book>,
) : Flow<Triple<HistoryTab, HistoryRange, String?>> {
    /**
     * Every call subscribes to source anew and returns only when source completes.
     */
    override suspend fun collect(collector: FlowCollector<Triple<HistoryTab, HistoryRange, String?>>) {
        source.collect(BookCollector(collector))
    }
}
