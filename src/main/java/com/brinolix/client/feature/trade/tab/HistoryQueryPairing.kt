/*
 * Turns an active flag, an account id and a book's tab, range and symbol into a history query
 * keyed by tab.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.feature.trade.domain.HistoryRange
import com.brinolix.client.feature.trade.domain.HistoryTab

/**
 * Yields null when inactive or without an id, and handleRequest ignores null.
 */
internal fun pairQuery(
    active: Boolean,
    id: String?,
    triple: Triple<HistoryTab, HistoryRange, String?>,
    balance: String?,
): Pair<HistoryTab, HistoryViewModel.Query>? = if (!active || id == null) null
    else triple.first to HistoryViewModel.Query(id, triple.second, triple.third)
