package com.brinolix.client.feature.trade.domain

/** The history view's three tables. */
enum class HistoryTab { POSITIONS, ORDERS, DEALS }
