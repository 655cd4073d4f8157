/*
 * Holds one pane's layout and scale state: the model it shows, its vertical pixel extent, and a
 * price mapping, tick buffer and label placer created once per frame and reused.
 */
package com.brinolix.client.core.chart.render

import com.brinolix.client.core.chart.PaneModel
import com.brinolix.client.core.chartmath.scale.LabelPlacer
import com.brinolix.client.core.chartmath.scale.PriceMapping
import com.brinolix.client.core.chartmath.scale.PriceTicks

/**
 * Состояние пейна: модель, вертикальные границы, маппинг цены и буферы осей.
 */
class PaneFrame {
    var id: String = "main"
    var kind: PaneKind = PaneKind.MAIN
    var model: PaneModel? = null

    var top = 0f
    var bottom = 0f
    val height: Float get() = bottom - top

    val mapping: PriceMapping = PriceMapping()
    val ticks: PriceTicks = PriceTicks(PaneFrame.TICK_CAPACITY)
    val tags: LabelPlacer = LabelPlacer(PaneFrame.TAG_CAPACITY)
    var decimals = 2

    /**
     * The range is half-open: top counts as inside and bottom does not, so two panes sharing a
     * border never both claim that y.
     */
    fun contains(y: Float): Boolean = y >= top && y < bottom

    private companion object {
        const val TICK_CAPACITY = 48
        const val TAG_CAPACITY = 48
    }
}
