package com.brinolix.client.feature.trade.ui

/**
 * Outcome a sheet hands back: the message for the sheet identified by [sheetKey] and
 * whether the sheet should close.
 */
internal data class SheetOutcome(
    val sheetKey: String,
    val message: TradeMessage,
    val closeSheet: Boolean,
)
