/*
 * A stateless three-argument function that picks one of two chart settings objects by a mode flag.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.feature.trade.instrument.chart.ChartViewSettings

// Uses the pro settings in pro mode, the page settings otherwise.
internal class ChartViewSelector : (ChartViewSettings, ChartViewSettings, Boolean) -> ChartViewSettings {
    /**
     * The unchosen settings are discarded. For example, with isPro false it returns trade even
     * when pro differs.
     */
    override fun invoke(trade: ChartViewSettings, pro: ChartViewSettings, isPro: Boolean): ChartViewSettings =
        if (isPro) pro else trade
}
