/*
 * Lists the chart's timeframes from M1 to MN1 in order and maps each to a short label, with parse
 * as the inverse of label.
 */
package com.brinolix.client.feature.trade.prochart

import com.brinolix.client.core.model.Timeframe

/**
 * Таймфреймы чарта и их короткие подписи.
 */
object ChartTimeframes {

    val ALL: List<Timeframe> = listOf(
        Timeframe.M1, Timeframe.M5, Timeframe.M15, Timeframe.M30,
        Timeframe.H1, Timeframe.H4, Timeframe.D1, Timeframe.W1, Timeframe.MN1,
    )

    fun label(timeframe: Timeframe): String = when (timeframe) {
        Timeframe.M1 -> "M1"
        Timeframe.M5 -> "M5"
        Timeframe.M15 -> "M15"
        Timeframe.M30 -> "M30"
        Timeframe.H1 -> "H1"
        Timeframe.H4 -> "H4"
        Timeframe.D1 -> "D1"
        Timeframe.W1 -> "W1"
        Timeframe.MN1 -> "MN"
    }

    fun parse(label: String): Timeframe? {
        val key = label.trim().uppercase()
        // The monthly label is MN, so MN1 is accepted separately; other keys must match a label
        // after trim and uppercase, e.g. " h4" gives H4, and anything else gives null.
        if (key == "MN1") return Timeframe.MN1
        return ALL.firstOrNull { label(it) == key }
    }
}
