/*
 * Derives everything the trade history screen shows from already-loaded DTOs. It sums the summary
 * totals, counts orders by status, orders position, order and deal rows for the chosen
 * HistorySort, and builds the symbol filter list. Every numeric string passes through the private
 * decimal helper, so a missing or unparseable value counts as zero and never throws.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.DealDto
import com.brinolix.client.core.model.HistorySummaryDto
import com.brinolix.client.core.model.OrderDto
import com.brinolix.client.core.model.OrderStatus
import com.brinolix.client.core.model.PositionDto
import java.math.BigDecimal

/**
 * Pure, deterministic input->output math for the history screen: totals, order
 * counts, sorting, and symbol filtering. All money arithmetic is `BigDecimal`
 * ([toDecimalOrNull], monetary values carried as decimal strings).
 */
object HistoryBook {

    /**
     * Builds the summary totals. The server `balance` is used whenever a well-formed
     * value came back; otherwise
     * `balance = profit + swap + commission + deposit + withdrawal`.
     */
    fun totals(summary: HistorySummaryDto): HistoryTotals {
        val profit = summary.profit.decimal()
        val swap = summary.swap.decimal()
        val commission = summary.commission.decimal()
        val deposit = summary.deposit.decimal()
        val withdrawal = summary.withdrawal.decimal()
        // A server balance that is present but unparseable also falls through to the computed sum.
        // Example: profit 10, swap -1, commission -2, deposit 100 and withdrawal -20 give 87, with
        // each term added exactly as reported.
        val balance = summary.balance
            ?.let { it.toDecimalOrNull() }
            ?: profit.add(swap).add(commission).add(deposit).add(withdrawal)
        return HistoryTotals(
            profit = profit,
            deposit = deposit,
            withdrawal = withdrawal,
            swap = swap,
            commission = commission,
            balance = balance,
        )
    }

    /**
     * Order-tab counts from the loaded page plus the backend total: *filled* = FILLED
     * (It executed); *cancelled* = CANCELLED / EXPIRED / REJECTED (It will not execute).
     */
    fun orderCounts(orders: List<OrderDto>, total: Int): OrderCounts = OrderCounts(
        filled = orders.count { it.status == OrderStatus.FILLED },
        cancelled = orders.count {
            // Statuses outside FILLED, CANCELLED, EXPIRED and REJECTED fall into neither count.
            // The total field is the backend figure passed in, not the size of the list.
            it.status == OrderStatus.CANCELLED ||
                it.status == OrderStatus.EXPIRED ||
                it.status == OrderStatus.REJECTED
        },
        total = total,
    )

    fun sortPositions(items: List<PositionDto>, sort: HistorySort): List<PositionDto> =
        when (sort) {
            // Open positions, whose closedAt is null, are ranked by their opening time. Rows with
            // equal keys keep their input order because Kotlin's sortedBy functions are stable.
            HistorySort.TIME -> items.sortedByDescending { it.closedAt ?: it.openedAt }
            // A missing or malformed profit ranks as zero, between gains and losses.
            HistorySort.PROFIT -> items.sortedByDescending { it.profit.decimal() }
            // Symbols are compared as plain strings, ascending, and each symbol group is listed
            // newest first.
            HistorySort.SYMBOL -> items.sortedWith(
                compareBy<PositionDto> { it.symbol }.thenByDescending { it.closedAt ?: it.openedAt },
            )
        }

    /**
     * Orders carry no profit value to rank by, so the PROFIT sort gives the same order as TIME.
     */
    fun sortOrders(items: List<OrderDto>, sort: HistorySort): List<OrderDto> =
        when (sort) {
            // "profit" falls back to newest-first for orders.
            HistorySort.TIME, HistorySort.PROFIT -> items.sortedByDescending { it.createdAt }
            HistorySort.SYMBOL -> items.sortedWith(
                compareBy<OrderDto> { it.symbol }.thenByDescending { it.createdAt },
            )
        }

    fun sortDeals(items: List<DealDto>, sort: HistorySort): List<DealDto> =
        when (sort) {
            HistorySort.TIME -> items.sortedByDescending { it.executedAt }
            // Deals rank by net result, not gross profit. Example: profit 5, swap -1 and
            // commission -0.5 give 3.5, which ranks below a deal with profit 4 and no costs.
            HistorySort.PROFIT -> items.sortedByDescending {
                it.profit.decimal().add(it.swap.decimal()).add(it.commission.decimal())
            }
            HistorySort.SYMBOL -> items.sortedWith(
                compareBy<DealDto> { it.symbol }.thenByDescending { it.executedAt },
            )
        }

    /**
     * Derives the symbol picker's filter options from the symbols actually seen in the
     * loaded rows, always including the [selected] symbol so an active selection can
     * never disappear from the menu.
     */
    fun filterSymbols(seen: Set<String>, selected: String?): List<String> =
        (seen + listOfNotNull(selected)).sorted()

    /** A missing or malformed numeric is treated as 0. */
    private fun String?.decimal(): BigDecimal = this?.toDecimalOrNull() ?: BigDecimal.ZERO
}
