package com.brinolix.client.feature.trade.domain

/**
 * Which way a bid/ask price last moved versus the previous quote for that symbol.
 */
enum class TickDirection { UP, DOWN, NONE }
