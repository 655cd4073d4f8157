package com.brinolix.client.feature.trade.instrument.chart

import com.brinolix.client.core.chart.ChartModel

/**
 * Löst ein angetipptes Legendenziel (Pane und Zeile) zur Indikator-ID der zugehörigen Serie auf.
 */
internal object LegendTargets {

    /**
     * Der Indikator, zu dem das angetippte Legendenziel gehört, oder `null`, wenn keine passende Pane oder Serie existiert.
     */
    fun indicatorOf(model: ChartModel, paneId: String, row: Int?): String? =
        model.panes.firstOrNull { it.id == paneId }?.let { pane ->
            // Unterfenster: erste Serie; Hauptchart: die Serie der angetippten Zeile.
            if (paneId != "main") pane.series.firstOrNull()?.indicatorId else row?.let { pane.series.getOrNull(it)?.indicatorId }
        }
}
