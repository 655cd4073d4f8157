/*
 * Converts a chart pane's view settings to and from a JSON string. encode copies every field of
 * ChartViewSettings into the private Stored wire classes and writes enums by name. decode parses
 * those classes and overlays each non-null field onto a base ChartViewSettings. Anything it cannot
 * use is replaced by the value from base, whether that is missing, unparseable or an unrecognised
 * name.
 */
package com.brinolix.client.feature.trade.instrument.chart

import com.brinolix.client.core.chart.GridStyle
import com.brinolix.client.core.chart.VolumeMode
import com.brinolix.client.core.model.Timeframe
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Serialises the visual view of a chart pane — display flags,
 * favourite timeframes and the volume mode — into one JSON blob.
 *
 * Decoding is forgiving:
 *  * a **blank** or missing string yields [base] untouched;
 *  * unknown keys are ignored and unknown enum names fall back to the
 *    field's value in [base];
 *  * every field is nullable, so a field the blob doesn't carry keeps
 *    the value from [base].
 */
object ChartViewCodec {

    /** Schema version written into every blob. */
    private const val SCHEMA = 1

    /**
     * encodeDefaults is needed because encode passes schema equal to its default, which would
     * otherwise be left out of the output. ignoreUnknownKeys lets blobs with extra keys still
     * decode.
     */
    private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true; encodeDefaults = true }

    /**
     * Every stored field is filled from settings, so the output has no null values. Enums are
     * written by their name, so renaming a constant makes older blobs fall back to base for that
     * field.
     */
    fun encode(settings: ChartViewSettings): String = json.encodeToString(
        StoredChartView(
            schema = SCHEMA,
            favoriteTimeframes = settings.favorites.map { it.name },
            volume = settings.volume.name,
            display = settings.display.let {
                // Display fields are copied one by one. A new display field must also be added to
                // StoredDisplay and to decode, or it is neither saved nor restored.
                StoredDisplay(
                    askLine = it.askLine,
                    countdown = it.countdown,
                    grid = it.grid,
                    gridStyle = it.gridStyle.name,
                    sessionBreaks = it.sessionBreaks,
                    legend = it.legend,
                    legendOnCrosshair = it.legendOnCrosshair,
                    candleColors = it.candleColors.name,
                    indicatorValuesOnScale = it.indicatorValuesOnScale,
                    scalePriceOnly = it.scalePriceOnly,
                    transform = it.transform.name,
                    inverted = it.inverted,
                    zone = it.zone.name,
                    baseline = it.baseline.name,
                    tradingHidden = it.tradingHidden,
                )
            },
            tradeHistory = settings.tradeHistory,
            economicEvents = settings.economicEvents,
            tradePanel = settings.tradePanel,
            drawingToolbar = settings.drawingToolbar,
            showDrawings = settings.showDrawings,
        ),
    )

    /** Decode [text], overlaying the fields it carries onto [base]. */
    fun decode(text: String?, base: ChartViewSettings = ChartViewSettings()): ChartViewSettings {
        // A null or blank string returns base itself, not a copy.
        if (text.isNullOrBlank()) return base
        // Any parse failure discards the whole blob and returns base, even if some fields were
        // readable.
        val stored = runCatching { json.decodeFromString<StoredChartView>(text) }.getOrElse { return base }
        // Starting from base.display means a blob with no display object keeps base's display
        // entirely.
        var display = base.display
        // Each null field keeps the base value. gridStyle is the exception: a stored GridStyle.OFF
        // is not applied either, so the base style remains.
        stored.display?.let { d ->
            display = display.copy(
                askLine = d.askLine ?: display.askLine,
                countdown = d.countdown ?: display.countdown,
                grid = d.grid ?: display.grid,
                gridStyle = enumOr(d.gridStyle, display.gridStyle).let { if (it == GridStyle.OFF) display.gridStyle else it },
                sessionBreaks = d.sessionBreaks ?: display.sessionBreaks,
                legend = d.legend ?: display.legend,
                legendOnCrosshair = d.legendOnCrosshair ?: display.legendOnCrosshair,
                candleColors = enumOr(d.candleColors, display.candleColors),
                indicatorValuesOnScale = d.indicatorValuesOnScale ?: display.indicatorValuesOnScale,
                scalePriceOnly = d.scalePriceOnly ?: display.scalePriceOnly,
                transform = enumOr(d.transform, display.transform),
                inverted = d.inverted ?: display.inverted,
                zone = enumOr(d.zone, display.zone),
                baseline = enumOr(d.baseline, display.baseline),
                tradingHidden = d.tradingHidden ?: display.tradingHidden,
            )
        }
        // Favourites are handled in four steps: unknown names are dropped, duplicates removed,
        // entries ordered by Timeframe declaration order and capped at six. For example,
        // ["H1","M5","XYZ","M5"] becomes [M5, H1] if M5 is declared before H1.
        return ChartViewSettings(
            // Fall back to the base favourites only when the blob carries *no* timeframes —
            // if it carries them but none is known to this build, the result is an empty list.
            favorites = stored.favoriteTimeframes
                ?.mapNotNull { n -> Timeframe.entries.firstOrNull { it.name == n } }
                ?.distinct()
                ?.sortedBy { it.ordinal }
                ?.take(6)
                ?: base.favorites,
            volume = stored.volume?.let { n -> VolumeMode.entries.firstOrNull { it.name == n } } ?: base.volume,
            display = display,
            tradeHistory = stored.tradeHistory ?: base.tradeHistory,
            economicEvents = stored.economicEvents ?: base.economicEvents,
            tradePanel = stored.tradePanel ?: base.tradePanel,
            drawingToolbar = stored.drawingToolbar ?: base.drawingToolbar,
            showDrawings = stored.showDrawings ?: base.showDrawings,
        )
    }

    /**
     * Matching is exact and case-sensitive on the constant name. A null name or no match returns
     * fallback.
     */
    private inline fun <reified E : Enum<E>> enumOr(name: String?, fallback: E): E =
        name?.let { n -> enumValues<E>().firstOrNull { it.name == n } } ?: fallback

    // -- Wire model ------------------------------------------------------

    @Serializable
    private data class StoredChartView(
        val schema: Int = SCHEMA,
        val favoriteTimeframes: List<String>? = null,
        val volume: String? = null,
        val display: StoredDisplay? = null,
        val tradeHistory: Boolean? = null,
        val economicEvents: Boolean? = null,
        val tradePanel: Boolean? = null,
        val drawingToolbar: Boolean? = null,
        val showDrawings: Boolean? = null,
    )

    /**
     * Every field defaults to null, so a key absent from the blob decodes as null, and decode
     * reads that as "keep the base value".
     */
    @Serializable
    private data class StoredDisplay(
        val askLine: Boolean? = null,
        val countdown: Boolean? = null,
        val grid: Boolean? = null,
        val gridStyle: String? = null,
        val sessionBreaks: Boolean? = null,
        val legend: Boolean? = null,
        val legendOnCrosshair: Boolean? = null,
        val candleColors: String? = null,
        val indicatorValuesOnScale: Boolean? = null,
        val scalePriceOnly: Boolean? = null,
        val transform: String? = null,
        val inverted: Boolean? = null,
        val zone: String? = null,
        val baseline: String? = null,
        val tradingHidden: Boolean? = null,
    )
}
