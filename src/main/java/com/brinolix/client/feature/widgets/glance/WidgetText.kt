/*
 * Defines the shared Glance text styles, each taking its color from WidgetColors so text follows
 * night mode. Callers copy body to override color and alignment per column.
 */
package com.brinolix.client.feature.widgets.glance

import androidx.compose.ui.unit.sp
import androidx.glance.text.FontWeight
import androidx.glance.text.TextStyle

object WidgetText {
    val title =
        TextStyle(
            color = WidgetColors.textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    val body =
        TextStyle(
            color = WidgetColors.textPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
        )
    /**
     * caption uses the tertiary color, the same one a closed market's price is dimmed to.
     */
    val caption =
        TextStyle(
            color = WidgetColors.textTertiary,
            fontSize = 11.sp,
        )
    val large =
        TextStyle(
            color = WidgetColors.textPrimary,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
}
