package com.brinolix.client.core.designsystem.component

/**
 * The trade SIDE a chip renders.
 */
enum class TradeSide { SELL, BUY }
