/*
 * Holds the day and night color pairs that the widgets draw with. Each ColorProvider switches
 * between its two values with the system's night mode. trend turns a WidgetTrend into the up, down
 * or neutral color used for change figures.
 */
package com.brinolix.client.feature.widgets.glance

import androidx.compose.ui.graphics.Color
import androidx.glance.color.ColorProvider
import androidx.glance.unit.ColorProvider
import com.brinolix.client.feature.widgets.format.WidgetTrend

/**
 * Day/night color pairs used by the widgets.
 */
object WidgetColors {
    val background =
        ColorProvider(day = Color(0xFFFFFFFF), night = Color(0xFF121620))
    val textPrimary =
        ColorProvider(day = Color(0xFF0B0E14), night = Color(0xFFF3F5F9))
    val textSecondary =
        ColorProvider(day = Color(0xFF4A5466), night = Color(0xFFB3BCCB))
    val textTertiary =
        ColorProvider(day = Color(0xFF6B7587), night = Color(0xFF7A8597))
    val primary =
        ColorProvider(day = Color(0xFF0F766E), night = Color(0xFF0D9488))
    val up =
        ColorProvider(day = Color(0xFF0B7A50), night = Color(0xFF34D399))
    val down =
        ColorProvider(day = Color(0xFFD12F3E), night = Color(0xFFFF5C6C))

    /**
     * The when is exhaustive over WidgetTrend, so a new trend value will not compile until it is
     * mapped here. FLAT reuses textSecondary instead of having its own pair.
     */
    internal fun trend(trend: WidgetTrend): ColorProvider =
        when (trend) {
            WidgetTrend.UP -> up
            WidgetTrend.DOWN -> down
            WidgetTrend.FLAT -> textSecondary
        }
}
