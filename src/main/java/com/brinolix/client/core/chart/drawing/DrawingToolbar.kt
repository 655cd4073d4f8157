/*
 * Describes the fixed icon column. Icon order comes straight from ToolbarItem's declaration order,
 * and typeOf maps each creation icon to its DrawingType. selected uses that mapping to pick the
 * one highlighted icon from the active tool, the measure state and the crosshair state. A magnet
 * tap only switches between OFF and WEAK.
 */
package com.brinolix.client.core.chart.drawing

import com.brinolix.client.core.chartmath.drawing.DrawingType
import com.brinolix.client.core.chartmath.drawing.MagnetMode

/**
 * The toolbar: its icons in order, its width, and the selected-highlight rule.
 */
object DrawingToolbar {
    /** Width, in dp, the icon column reserves out of the pane. */
    const val WIDTH_DP = 40f

    /** The toolbar icons in render order, as declared in [ToolbarItem]. */
    val items: List<ToolbarItem> = ToolbarItem.entries

    /** The creation [DrawingType] a toolbar [item] starts, or `null` for the state/action tools. */
    fun typeOf(item: ToolbarItem): DrawingType? = when (item) {
        // Only six creation types have icons. Types such as RAY or RECTANGLE come from no item, so
        // selected returns null while one of them is the active tool.
        ToolbarItem.TREND_LINE -> DrawingType.TREND_LINE
        ToolbarItem.HORIZONTAL_LINE -> DrawingType.HORIZONTAL_LINE
        ToolbarItem.VERTICAL_LINE -> DrawingType.VERTICAL_LINE
        ToolbarItem.CHANNEL -> DrawingType.PARALLEL_CHANNEL
        ToolbarItem.FIB_RETRACEMENT -> DrawingType.FIB_RETRACEMENT
        ToolbarItem.TEXT -> DrawingType.TEXT_NOTE
        ToolbarItem.CROSSHAIR, ToolbarItem.RULER, ToolbarItem.MAGNET, ToolbarItem.DELETE_ALL -> null
    }

    /**
     * The single icon carrying the selection highlight: the active creation tool's icon (or `null`
     * if no icon starts that tool), else ruler while measuring, else crosshair when it is on,
     * else `null`.
     */
    fun selected(activeTool: DrawingType?, measuring: Boolean, crosshairOn: Boolean): ToolbarItem? = when {
        // An active creation tool outranks measuring and the crosshair. With activeTool = RAY and
        // measuring true, the result is null, not RULER.
        activeTool != null -> items.firstOrNull { typeOf(it) == activeTool }
        measuring -> ToolbarItem.RULER
        crosshairOn -> ToolbarItem.CROSSHAIR
        else -> null
    }

    /**
     * The magnet mode after a magnet tap: [MagnetMode.OFF] turns into [MagnetMode.WEAK], every
     * other mode turns [MagnetMode.OFF].
     */
    fun toggledMagnet(current: MagnetMode): MagnetMode =
        if (current == MagnetMode.OFF) MagnetMode.WEAK else MagnetMode.OFF
}
