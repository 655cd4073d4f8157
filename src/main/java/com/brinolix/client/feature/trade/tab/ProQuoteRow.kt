/*
 * The Pro quote-list row model: one instrument's live prices with their tick directions, the
 * day's change, range, spread and tick time, and the row's favourite and trade-in-flight flags.
 * TradeViewModel builds it from the quote; ProQuoteRowView and the row menu only read it.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.feature.trade.domain.TickDirection

/** Display data of one Pro quote row. */
data class ProQuoteRow(
    val symbol: String,
    val description: String,
    val digits: Int,
    val bid: Double,
    val ask: Double,
    /** Which way the bid last moved. */
    val bidDirection: TickDirection,
    /** Which way the ask last moved. */
    val askDirection: TickDirection,
    /** The day's change in instrument points. */
    val changePoints: Long,
    val changePercent: Double,
    /** Tick time, epoch milliseconds. */
    val time: Long,
    val spreadPoints: Int,
    val low: Double,
    val high: Double,
    val marketOpen: Boolean,
    val isFavorite: Boolean,
    /** A trade for this row is in flight. */
    val tradeBusy: Boolean,
)
