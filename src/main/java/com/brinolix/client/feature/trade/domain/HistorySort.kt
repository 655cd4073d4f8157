package com.brinolix.client.feature.trade.domain

/** How the history tables are ordered. */
enum class HistorySort { TIME, SYMBOL, PROFIT }
