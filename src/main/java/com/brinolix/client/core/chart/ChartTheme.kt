/*
 * Turns the design-system palette and direction colours into packed ARGB integers that chart
 * drawing code can use directly, computed once when a ChartTheme is built. rememberChartTheme
 * reads both from TxTheme inside composition and caches one instance per colour pair. Categorical
 * series colours resolve through color, which maps the direction slots to the up and down hues and
 * every other slot to a fixed eight-entry table. onColor chooses a readable text colour for any
 * fill from its luminance.
 */
package com.brinolix.client.core.chart

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.brinolix.client.core.chartmath.indicators.SeriesColor
import com.brinolix.client.core.designsystem.theme.TxCandleColors
import com.brinolix.client.core.designsystem.theme.TxColors
import com.brinolix.client.core.designsystem.theme.TxDirectionColors
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.classicCandleColors

/**
 * Paint-ready ARGB colour tokens for the chart, derived from the design-system palette
 * and the direction colours.
 */
class ChartTheme(
    colors: TxColors,
    direction: TxDirectionColors,
) {
    val isDark: Boolean = colors.isDark

    /**
     * Each token is converted with toArgb once, at construction, so later draw calls read plain
     * Ints and never touch Compose Color objects.
     */
    val bg: Int = colors.bg.toArgb()
    val grid: Int = colors.chartGrid.toArgb()
    val axisText: Int = colors.textTertiary.toArgb()
    val axisTextStrong: Int = colors.textSecondary.toArgb()
    val crosshair: Int = colors.chartCrosshair.toArgb()
    val crosshairLabelBg: Int = colors.surfaceInverse.toArgb()
    val crosshairLabelText: Int = colors.textInverse.toArgb()

    /** Saturated buy/sell body fills. */
    val upFill: Int = direction.buyFill.toArgb()
    val downFill: Int = direction.sellFill.toArgb()
    /** Text colour drawn on a saturated fill. */
    val onFill: Int = direction.onFill.toArgb()

    /** Chart up/down direction hues. */
    val up: Int = direction.up.toArgb()
    val down: Int = direction.down.toArgb()

    /** Brand accent colour. */
    val primary: Int = colors.primary.toArgb()
    val onPrimary: Int = colors.onPrimary.toArgb()
    val textPrimary: Int = colors.textPrimary.toArgb()
    val textSecondary: Int = colors.textSecondary.toArgb()
    val textTertiary: Int = colors.textTertiary.toArgb()
    val textDisabled: Int = colors.textDisabled.toArgb()
    val surface2: Int = colors.surface2.toArgb()
    val surface3: Int = colors.surface3.toArgb()
    val stroke1: Int = colors.stroke1.toArgb()
    val stroke2: Int = colors.stroke2.toArgb()
    val success: Int = colors.success.toArgb()
    val warning: Int = colors.warning.toArgb()
    val warningContainer: Int = colors.warningContainer.toArgb()
    val danger: Int = colors.danger.toArgb()
    val dangerContainer: Int = colors.dangerContainer.toArgb()
    val info: Int = colors.info.toArgb()

    /** Classic up-body hue. */
    val classicUp: Int

    /** Classic down-body hue. */
    val classicDown: Int

    /**
     * This block runs in declaration order, so classicUp and classicDown are assigned before any
     * property declared below it is initialised.
     */
    init {
        val classic: TxCandleColors = classicCandleColors(colors)
        classicUp = classic.up.toArgb()
        classicDown = classic.down.toArgb()
    }

    /** Volume-histogram opacity, slightly higher on dark themes. */
    val volumeAlpha: Float = if (colors.isDark) 0.35f else 0.30f

    /** True when the buy and sell fills are identical (monochrome palette). */
    val monochrome: Boolean = direction.buyFill == direction.sellFill
    /**
     * The monochrome pair comes from the primary and secondary text colours rather than the
     * direction fills, because in a monochrome palette those fills are identical and could not
     * tell up from down.
     */
    val monoUp: Int = colors.textPrimary.toArgb()
    val monoDown: Int = colors.textSecondary.toArgb()

    /**
     * The categorical series palette. A missing slot falls back to the last series colour,
     * and to [primary] when the palette has no series colours at all.
     */
    private val series: IntArray = IntArray(SERIES_SLOTS) { i ->
        val seriesColor = colors.chartSeries.getOrNull(i) ?: colors.chartSeries.lastOrNull()
        // With three palette entries, slots 0 to 2 take their own colours and slots 3 to 7 repeat
        // the third; with an empty palette, all eight slots take primary.
        seriesColor?.toArgb() ?: colors.primary.toArgb()
    }

    /**
     * Resolves a [SeriesColor] to a concrete colour: the [up]/[down] hues or a [series] slot.
     */
    fun color(slot: SeriesColor): Int = when (slot) {
        // Slots other than UP and DOWN index the table by ordinal, so their ordinals must stay
        // below SERIES_SLOTS or the lookup throws.
        SeriesColor.UP -> up
        SeriesColor.DOWN -> down
        else -> series[slot.ordinal]
    }

    /** Text colours for light and dark fills. */
    private val darkText: Int = if (colors.isDark) colors.bg.toArgb() else colors.textPrimary.toArgb()
    /**
     * "Dark" and "light" describe the ink, not the theme: on a dark theme, bg is the dark ink and
     * textPrimary the light one, and on a light theme the roles swap.
     */
    private val lightText: Int = if (colors.isDark) colors.textPrimary.toArgb() else colors.bg.toArgb()

    /** The text colour drawn on a fill of [argb]: dark ink on a light fill, light on a dark one. */
    fun onColor(argb: Int): Int =
        if (luminance(Color(argb)) > LUMINANCE_SPLIT) darkText else lightText

    /**
     * Applies the Rec. 709 weights to the gamma-encoded channels, each in 0 to 1. White gives 1.0,
     * which is above the split and gets darkText; pure red gives 0.2126 and gets lightText.
     */
    private fun luminance(c: Color): Float =
        0.2126f * c.red + 0.7152f * c.green + 0.0722f * c.blue

    private companion object {
        /** Number of categorical series colour slots. */
        const val SERIES_SLOTS: Int = 8

        /** Above this luminance a fill is light enough to draw dark text over. */
        const val LUMINANCE_SPLIT: Float = 0.5f
    }
}

/**
 * Remembers a [ChartTheme] for the current [TxTheme] colours and direction colours,
 * rebuilding it when either changes.
 */
@Composable
fun rememberChartTheme(): ChartTheme {
    val colors = TxTheme.colors
    val direction = TxTheme.direction
    // Keying on both values rebuilds the theme when the palette or the direction colours change,
    // and reuses it otherwise.
    return androidx.compose.runtime.remember(colors, direction) {
        ChartTheme(colors = colors, direction = direction)
    }
}
