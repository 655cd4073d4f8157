/*
 * Picks the chart side panel's symbol list from favorite symbols, instruments and a query: search
 * hits for a non-blank query, otherwise favorites resolved to instruments, otherwise popular
 * instruments.
 */
package com.brinolix.client.feature.trade.prochart

import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.feature.trade.domain.InstrumentSearch

/**
 * Чистая логика списка символов для боковой панели чарта.
 *
 * Непустой запрос — результаты поиска. Пустой запрос — избранные инструменты;
 * если их нет, показывается стартовая выборка популярных (isPopular → sortOrder),
 * а не пустой список.
 */
object ChartSymbols {

    const val MAX_RESULTS = 50

    fun list(
        favorites: List<String>,
        instruments: List<InstrumentListItemDto>,
        query: String,
    ): List<InstrumentListItemDto> {
        if (query.isNotBlank()) {
            return InstrumentSearch.search(instruments, query).take(MAX_RESULTS)
        }
        val bySymbol = instruments.associateBy { it.symbol }
        // Keeps the favorites' order and drops symbols with no loaded instrument, so unresolved
        // favorites fall back to the popular list; this branch is not capped at MAX_RESULTS.
        val favorited = favorites.mapNotNull { bySymbol[it] }
        if (favorited.isNotEmpty()) return favorited
        return instruments
            .filter { it.isPopular }
            .sortedBy { it.sortOrder }
            .take(MAX_RESULTS)
    }
}
