/*
 * Holds the whole history screen as one immutable value: the chosen tab, range, ticker filter and
 * sort, the three feeds, the totals and counters, and the loading and error flags. The Positions
 * feed uses two lists, positions and balanceOps. positionsEnd and loadingMore track the paging of
 * that feed. isEmpty looks only at the list for the active tab.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.core.model.BalanceOperationDto
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.domain.HistoryRange
import com.brinolix.client.feature.trade.domain.HistorySort
import com.brinolix.client.feature.trade.domain.HistoryTab
import com.brinolix.client.feature.trade.domain.HistoryTotals
import com.brinolix.client.feature.trade.domain.OrderCounts

/** Состояние экрана истории. */
data class HistoryUiState(
    /** Есть ли торговый аккаунт. */
    val hasAccount: Boolean = false,
    /** Валюта торгового аккаунта, либо пусто. */
    val currency: String = "",
    /** Активный таб. */
    val tab: HistoryTab = HistoryTab.POSITIONS,
    /** Диапазон истории. */
    val range: HistoryRange,
    /** Фильтр по тикеру; null — без фильтра. */
    val symbol: String? = null,
    /** Тикеры для выпадающего списка фильтра. */
    val symbols: List<String> = emptyList(),
    /** Сортировка. */
    val sort: HistorySort = HistorySort.TIME,
    // Таб Позиции.
    val positions: List<ClosedItem> = emptyList(),
    /** Операции по балансу. */
    val balanceOps: List<BalanceOperationDto> = emptyList(),
    /** Истина, когда лента «Позиции» дочитана до конца. */
    val positionsEnd: Boolean = false,
    // Таб Заявки.
    val orders: List<HistoryOrderItem> = emptyList(),
    // Таб Сделки.
    val deals: List<HistoryDealItem> = emptyList(),
    // Итоги за диапазон.
    val totals: HistoryTotals? = null,
    /** Счётчики заявок. */
    val orderCounts: OrderCounts? = null,
    val loading: Boolean = false,
    /** Истина, пока подгружается следующая страница ленты. */
    val loadingMore: Boolean = false,
    val error: TradeError? = null,
) {
    /** Активная лента текущего таба пуста. */
    val isEmpty: Boolean get() = when (tab) {
        // Only positions is checked here, so a POSITIONS tab that has balance operations but no
        // closed positions still counts as empty.
        HistoryTab.POSITIONS -> positions.isEmpty()
        HistoryTab.ORDERS -> orders.isEmpty()
        // This when has no else branch, so it must name every HistoryTab value, and a new tab
        // value will need its own branch here.
        HistoryTab.DEALS -> deals.isEmpty()
    }
}
