/*
 * Tags which screen a fast-position tap came from.
 */
package com.brinolix.client.feature.trade.order

/**
 * Где нажали быструю позицию: ряд прайса или экран инструмента.
 */
enum class TradeSource {
    QUOTE_ROW,
    INSTRUMENT,
}
