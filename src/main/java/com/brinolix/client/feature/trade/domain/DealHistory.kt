/*
 * Turns raw deal snapshots and history summaries into display values with BigDecimal amounts. row
 * classifies a deal as opening or closing by its entry, derives the position side with opposite,
 * and parses the money fields with toDecimalOrNull. summary parses the period totals the same way.
 * Amount strings that fail to parse become zero instead of failing.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.DealDto
import com.brinolix.client.core.model.DealEntry
import com.brinolix.client.core.model.HistorySummaryDto
import com.brinolix.client.core.model.OrderSide
import java.math.BigDecimal

/**
 * Interprets deal snapshots into history rows, and history summaries into period totals.
 */
object DealHistory {

    /** Render one ledger row: draw the position side and its P/L from the closing legs. */
    fun row(deal: DealDto): DealRow {
        val isClosing = deal.entry == DealEntry.OUT
        // An opening leg IS the position direction. A closing leg's `side` is the leg, the position
        // is that opposite (so `BUY out` closes a short).
        val positionSide = if (isClosing) opposite(deal.side) else deal.side
        // The ticket# carried verbatim from the snapshot.
        val positionNumber = deal.positionNumber
        // P/L lives on the closing leg; opens close nothing.
        val profit = if (isClosing) deal.profit.toDecimalOrNull() ?: BigDecimal.ZERO else null
        val commission = deal.commission.toDecimalOrNull() ?: BigDecimal.ZERO
        return DealRow(
            deal = deal,
            closing = isClosing,
            positionSide = positionSide,
            positionNumber = positionNumber,
            profit = profit,
            commission = commission,
        )
    }

    /** Period totals. Trust the server's `netProfit` when it parses, else net = gross + commission + swap. */
    fun summary(summary: HistorySummaryDto): PeriodSummary {
        val gross = summary.profit.toDecimalOrNull() ?: BigDecimal.ZERO
        val commission = summary.commission.toDecimalOrNull() ?: BigDecimal.ZERO
        val swap = summary.swap.toDecimalOrNull() ?: BigDecimal.ZERO
        // Example: commission -2 and swap -1 give charges of -3, so gross 10 gives a net of 7 when
        // netProfit does not parse.
        val charges = commission + swap
        val net = summary.netProfit.toDecimalOrNull() ?: (gross + charges)
        return PeriodSummary(gross, charges, net)
    }

    /**
     * Every side other than BUY maps to BUY.
     */
    fun opposite(side: OrderSide): OrderSide = if (side == OrderSide.BUY) OrderSide.SELL else OrderSide.BUY
}
