/*
 * Holds the chart view toggles as one immutable value that callers change through copy. defaults
 * is the only place that picks between the plain constructor defaults and the PRO preset.
 * drawingToolbar uses null to mean unset, which stays distinct from an explicit false.
 */
package com.brinolix.client.feature.trade.instrument.chart

import com.brinolix.client.core.chart.CandleColors
import com.brinolix.client.core.chart.DisplayOptions
import com.brinolix.client.core.chart.GridStyle
import com.brinolix.client.core.chart.VolumeMode
import com.brinolix.client.core.model.Timeframe

/**
 * The persisted chart view — everything the Edit panel toggles that should survive a relaunch.
 */
data class ChartViewSettings(
    val favorites: List<Timeframe> = TimeframeFavorites.DEFAULT,
    val volume: VolumeMode = VolumeMode.OVERLAY,
    val display: DisplayOptions = DisplayOptions(),
    /** The history / economic-events overlays. */
    val tradeHistory: Boolean = true,
    val economicEvents: Boolean = true,
    /** The inline trade panel. */
    val tradePanel: Boolean = false,
    /** Null = "not yet set". */
    val drawingToolbar: Boolean? = null,
    /** Paints the active layout's drawings; off = hide them visually, keeping them saved. */
    val showDrawings: Boolean = true,
) {
    /**
     * defaults(false) builds a fresh instance on each call, while defaults(true) always returns
     * the shared PRO instance.
     */
    companion object {
        /**
         * First-launch defaults by user class.
         */
        fun defaults(pro: Boolean): ChartViewSettings = if (pro) PRO else ChartViewSettings()

        /**
         * Differs from the constructor defaults only in volume and the listed display options.
         * Favorites, both overlays, the trade panel and the drawing flags keep their defaults, so
         * defaults(true) still shows trade history and economic events.
         */
        val PRO = ChartViewSettings(
            volume = VolumeMode.OFF,
            display = DisplayOptions(
                askLine = false,
                gridStyle = GridStyle.DOTTED,
                grid = true,
                candleColors = CandleColors.THEME,
            ),
        )
    }
}
