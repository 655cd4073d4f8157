/*
 * One symbol entry with its description and whether it is already added.
 */
package com.brinolix.client.feature.trade.symbols

data class SymbolChoice(
    val symbol: String,
    val description: String,
    val added: Boolean,
)
