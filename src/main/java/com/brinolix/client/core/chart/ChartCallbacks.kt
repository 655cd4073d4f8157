/*
 * Every method has a default body, so an implementer overrides only the events it cares about. The
 * companion None is a ready listener that ignores every event.
 */
package com.brinolix.client.core.chart

interface ChartCallbacks {
    fun onNeedOlder() {}
    fun onVisibleRangeChanged(fromMs: Long, toMs: Long) {}
    fun onObjectTap(id: String) {}
    fun onObjectAction(id: String, action: ObjectAction) {}
    /** Live drag of a draggable line; returns drag feedback. */
    fun onLineDrag(id: String, price: Double): DragFeedback = DragFeedback.Allowed(price, null)
    /** Drag ended at [price]. */
    fun onLineDragEnd(id: String, price: Double) {}
    fun onLineDragCancel(id: String) {}
    /** Confirm chip pressed. */
    fun onConfirmChip(id: String, confirmed: Boolean) {}
    /** Plus button pressed at [price]. */
    fun onPlus(price: Double) {}
    /** Legend tapped. */
    fun onLegendTap(paneId: String) {}
    /** Multi-value legend row tapped; defaults to a legend tap. */
    fun onLegendRowTap(paneId: String, row: Int) = onLegendTap(paneId)
    /** Chart area tapped at ([x], [y]). */
    fun onChartTap(x: Float, y: Float) {}
    /** Pane weights changed. */
    fun onPaneWeights(weights: Map<String, Float>) {}

    /**
     * None keeps all defaults, so its onLineDrag accepts any dragged price unchanged, as
     * DragFeedback.Allowed(price, null), and onLegendRowTap falls through to an empty onLegendTap.
     */
    companion object None : ChartCallbacks
}
