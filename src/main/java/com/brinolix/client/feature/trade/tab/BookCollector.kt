/*
 * Adapts a collector of tab, range and symbol triples so it can receive whole books.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.feature.trade.domain.HistoryRange
import com.brinolix.client.feature.trade.domain.HistoryTab
import kotlinx.coroutines.flow.FlowCollector

/** Maps each book to its tab, range and symbol. */
internal class BookCollector(
    private val collector: FlowCollector<Triple<HistoryTab, HistoryRange, String?>>,
) : FlowCollector<HistoryViewModel.Book> {
    /**
     * Every book emits a triple, even when those three fields match the previous one, because
     * nothing here deduplicates.
     */
    override suspend fun emit(value: HistoryViewModel.Book) {
        collector.emit(Triple(value.tab, value.range, value.symbol))
    }
}
