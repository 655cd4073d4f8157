/*
 * Builds the ordered indicator menu from a fixed head list plus the other IndicatorRegistry types,
 * keeping moving averages and VOLUME out of it.
 */
package com.brinolix.client.feature.trade.prochart

import com.brinolix.client.core.chartmath.indicators.IndicatorRegistry

/**
 * İndikatör kataloğu. Buradaki iki liste menü sırasını verir; [IndicatorRegistry]'de
 * `spec` karşılığı olmayan tip menüye çıkmaz.
 */
object ProIndicatorCatalog {
    /** Hareketli ortalama tipleri. */
    val MOVING_AVERAGES = listOf("SMA", "EMA", "WMA")

    private val FIRST = listOf("SMA", "BB", "RSI", "MACD", "STOCH", "ATR")

    fun types(): List<String> {
        // Hareketli ortalamalar ve VOLUME listeye ayrıca eklenmez.
        val rest = IndicatorRegistry.all.map { it.type }
            .filter { it !in FIRST && it !in MOVING_AVERAGES && it != "VOLUME" }
        // The spec check runs last, so even a FIRST entry is dropped when the registry has no spec
        // for it.
        return (FIRST + rest).filter { IndicatorRegistry.spec(it) != null }
    }

    fun isMovingAverage(type: String): Boolean = type in MOVING_AVERAGES

    const val MOVING_AVERAGE = "SMA"
}
