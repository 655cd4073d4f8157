/*
 * Holds one chart layout as an immutable value: favorite timeframes, indicator configs, pane
 * weights, volume mode and its moving-average period, display options, magnet mode, extras, and a
 * count of the default-indicator migrations already applied. Every field has a default, so a
 * no-argument instance is a fresh layout, and ChartLayoutDefaults changes it through copy.
 * indicator(id) returns the first config with that id, so when ids repeat, the later entries can't
 * be reached through it.
 */
package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.chart.DisplayOptions
import com.brinolix.client.core.chart.VolumeMode
import com.brinolix.client.core.chartmath.drawing.MagnetMode
import com.brinolix.client.core.chartmath.indicators.IndicatorConfig
import com.brinolix.client.core.model.Timeframe

/**
 * Client-side representation of a full chart layout.
 *
 * See [ChartLayoutCodec], which encodes and decodes the whole payload.
 */
data class ChartLayoutData(
    val favoriteTimeframes: List<Timeframe> = DEFAULT_FAVORITES,
    val indicators: List<IndicatorConfig> = emptyList(),
    /** Per-pane weights, keyed by pane. */
    val paneWeights: Map<String, Float> = emptyMap(),
    val volume: VolumeMode = VolumeMode.OVERLAY,
    /** Period of the volume moving average. */
    val volumeMaLength: Int = DEFAULT_VOLUME_MA,
    /** Candle / grid display options. */
    val display: DisplayOptions = DisplayOptions(),
    /** Drawing-magnet mode. Defaults to [MagnetMode.WEAK]. */
    val magnet: MagnetMode = MagnetMode.WEAK,
    val extras: LayoutExtras = LayoutExtras.NONE,
    /** Number of default-indicator migrations already applied. `0` ⇒ fresh / un-migrated; see [ChartLayoutDefaults]. */
    val defaultIndicators: Int = 0,
) {
    /** The active indicator with [id], or `null` if absent. */
    fun indicator(id: String): IndicatorConfig? = indicators.firstOrNull { it.id == id }

    /**
     * These constants back the constructor defaults above: a fresh layout gets a volume
     * moving-average period of 20 and the five listed favorites.
     */
    companion object {
        const val DEFAULT_VOLUME_MA = 20
        /** Upper bound on [volumeMaLength]. */
        const val MAX_VOLUME_MA = 500
        /** The chart favorites bar a fresh layout starts with. */
        val DEFAULT_FAVORITES = listOf(
            Timeframe.M5, Timeframe.M15, Timeframe.H1, Timeframe.H4, Timeframe.D1,
        )
        const val SCHEMA = 1
    }
}
