/*
 * Computes the default height of an embedded chart from its pane count and volume mode.
 */
package com.brinolix.client.core.chart

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.chart.pane.PaneLayout

import kotlin.ranges.coerceIn

object TxChartDefaults {
    /**
     * Высота встроенного графика по [PaneLayout.embeddedHeightDp]: число индикаторных панелей
     * (все панели, кроме ценовой, зажатые в 0..3) и то, вынесен ли объём в отдельную панель.
     */
    fun embeddedHeight(model: ChartModel): Dp {
        // The price pane is excluded: five panes give 4, clamped to 3, while one pane or none
        // gives 0.
        val indicatorPanes = (model.panes.size - 1).coerceIn(0, 3)
        return PaneLayout.embeddedHeightDp(
            indicatorPanes,
            model.volume == VolumeMode.PANE,
        ).dp
    }
}
