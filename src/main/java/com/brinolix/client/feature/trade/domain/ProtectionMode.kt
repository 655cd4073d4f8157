package com.brinolix.client.feature.trade.domain

/**
 * The unit a stop-loss / take-profit is entered or displayed in.
 *
 *  - [PRICE] The level itself.
 *  - [MONEY] The money amount at the level.
 *  - [PIPS] The distance from the entry in pips.
 */
enum class ProtectionMode { PRICE, MONEY, PIPS }
