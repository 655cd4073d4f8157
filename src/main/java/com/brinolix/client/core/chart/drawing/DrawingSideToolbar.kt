/*
 * Draws a draggable, collapsible vertical toolbar over the chart and turns its taps into changes
 * on a DrawingController and the caller's crosshair flag. DrawingSideToolbar keeps the toolbar's
 * position and the delete-all dialog flag. It works out each button's highlight and enabled state
 * from the controller and passes taps to onTap. ToolbarButton and CollapseHandle only draw their
 * buttons and report clicks back to it. The caller owns the expanded and crosshair state; the
 * controller owns tools, magnet and drawings.
 */
package com.brinolix.client.core.chart.drawing

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DragIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.chart.R
import com.brinolix.client.core.chartmath.drawing.MagnetMode
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import kotlin.math.roundToInt

/** Floating surface tint — chart/toolbar controls stay glassy surface-1 at 85%. */
private const val SURFACE_ALPHA = 0.85f
/**
 * Size of each tool button; 34dp tall keeps the ten buttons compact within the 40dp-wide panel.
 */
private val BUTTON_WIDTH = 36.dp
private val BUTTON_HEIGHT = 34.dp
/**
 * Size of the show/hide tab that sits to the right of the panel, or alone when collapsed.
 */
private val HANDLE_WIDTH = 18.dp
private val HANDLE_HEIGHT = 44.dp

/**
 * The chart's vertical overlay drawing toolbar: a panel with a drag grip above the tool buttons, and a
 * handle tab that shows or hides it. The panel is capped at [maxHeight] and scrolls beyond it.
 */
@Composable
fun DrawingSideToolbar(
    controller: DrawingController,
    symbol: String,
    crosshairOn: Boolean,
    onCrosshairChange: (Boolean) -> Unit,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    maxHeight: Dp,
    modifier: Modifier = Modifier,
) {
    val colors = TxTheme.colors
    // The single item shown as selected. It is also handed to onTap, so a second tap on the
    // current tool cancels it instead of starting it again.
    val selected = DrawingToolbar.selected(controller.activeTool, controller.measuring, crosshairOn)
    var confirmDeleteAll by remember { mutableStateOf(false) }

    // Offsets are stored in pixels and survive recreation. They are clamped again when applied,
    // because the bounds below can shrink after they were saved.
    var offsetX by rememberSaveable { mutableFloatStateOf(0f) }
    var offsetY by rememberSaveable { mutableFloatStateOf(0f) }
    val density = LocalDensity.current
    // Leaves room for the 40.dp panel and the handle tab.
    val maxX = with(density) { (LocalConfiguration.current.screenWidthDp.dp - 40.dp - 24.dp).toPx() }
    // Keeps 48dp of the available height clear below the top edge. For example, maxHeight 300dp
    // gives a 252dp limit; anything under 48dp gives 0, which pins the toolbar to the top. maxX is
    // not floored here, so each use site floors it at 0 instead.
    val maxY = with(density) { (maxHeight - 48.dp).toPx() }.coerceAtLeast(0f)

    Row(
        modifier = modifier.offset {
            // Clamping inside the lambda-form offset pulls a stale or out-of-range saved offset
            // back on screen without writing state. Reading state here also means it is only read
            // during layout.
            IntOffset(
                offsetX.coerceIn(0f, maxX.coerceAtLeast(0f)).roundToInt(),
                offsetY.coerceIn(0f, maxY).roundToInt(),
            )
        },
        verticalAlignment = Alignment.Top,
    ) {
        // When collapsed, only the handle tab is drawn, at the same saved offset, so expanding
        // again restores the panel in place.
        if (expanded) {
            Column(
                modifier = Modifier
                    .width(40.dp)
                    .heightIn(max = maxHeight)
                    .clip(RoundedCornerShape(TxRadius.s))
                    .background(colors.surface1.copy(alpha = SURFACE_ALPHA))
                    .padding(vertical = 2.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Drag grip: moves the toolbar, kept within the screen bounds.
                Icon(
                    imageVector = Icons.Rounded.DragIndicator,
                    contentDescription = stringResource(R.string.chart_drawing_toolbar_move),
                    modifier = Modifier
                        .size(width = 40.dp, height = 20.dp)
                        .pointerInput(maxX, maxY) {
                            // The gesture is keyed on maxX and maxY so it restarts with new bounds
                            // rather than keeping stale limits. Consuming each change stops the
                            // chart underneath from panning. For example, with offsetX at 100 and
                            // a drag of -150, the position clamps to 0.
                            detectDragGestures { change, dragAmount ->
                                change.consume()
                                offsetX = (offsetX + dragAmount.x).coerceIn(0f, maxX.coerceAtLeast(0f))
                                offsetY = (offsetY + dragAmount.y).coerceIn(0f, maxY)
                            }
                        },
                    tint = colors.textTertiary,
                )
                // Only the buttons scroll; the grip stays fixed above them when heightIn caps the
                // panel at maxHeight.
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The magnet is highlighted whenever its mode is not OFF, independent of the
                    // selected item, so it can show as active alongside a drawing tool.
                    DrawingToolbar.items.forEach { item ->
                        val active = item == selected ||
                            (item == ToolbarItem.MAGNET && controller.magnet != MagnetMode.OFF)
                        // Delete-all needs at least one drawing. Crosshair, ruler and magnet are
                        // always enabled. Every other item is a drawing tool and is disabled once
                        // the controller reports atLimit.
                        val enabled = when (item) {
                            ToolbarItem.DELETE_ALL -> controller.drawings.isNotEmpty()
                            ToolbarItem.CROSSHAIR, ToolbarItem.RULER, ToolbarItem.MAGNET -> true
                            else -> !controller.atLimit
                        }
                        // The same value is computed for every item; only the magnet button uses
                        // it, for its on/off state text.
                        val magnetOn = controller.magnet != MagnetMode.OFF
                        ToolbarButton(
                            item = item,
                            active = active,
                            enabled = enabled,
                            magnetOn = magnetOn,
                        ) {
                            // The delete-all path only raises the dialog flag; deletion itself
                            // waits for confirmation below.
                            onTap(item, selected, controller, crosshairOn, onCrosshairChange) {
                                confirmDeleteAll = true
                            }
                        }
                    }
                }
            }
        }
        CollapseHandle(expanded = expanded) { onExpandedChange(!expanded) }
    }

    // The dialog is composed outside the offset Row, so the toolbar's position does not move it.
    // Both outcomes clear the flag, and confirm clears it before deleting.
    if (confirmDeleteAll) {
        RemoveAllDialog(
            count = controller.drawings.size,
            symbol = symbol,
            onConfirm = {
                confirmDeleteAll = false
                controller.deleteAll()
            },
            onDismiss = { confirmDeleteAll = false },
        )
    }
}

/**
 * Maps a toolbar item to its glyph and spoken label and draws one tappable button. The when is an
 * expression over every ToolbarItem, so a new item will not compile until it gets a glyph and
 * label here.
 */
@Composable
private fun ToolbarButton(
    item: ToolbarItem,
    active: Boolean,
    enabled: Boolean,
    magnetOn: Boolean,
    onClick: () -> Unit,
) {
    val colors = TxTheme.colors
    val (glyph, label) = when (item) {
        ToolbarItem.DELETE_ALL -> DrawingGlyph.DELETE_ALL to stringResource(R.string.chart_drawing_toolbar_delete_all)
        ToolbarItem.CROSSHAIR -> DrawingGlyph.CROSSHAIR to stringResource(R.string.chart_drawing_toolbar_crosshair)
        ToolbarItem.RULER -> DrawingGlyph.MEASURE to stringResource(R.string.chart_drawing_measure)
        ToolbarItem.MAGNET -> DrawingGlyph.MAGNET to stringResource(R.string.chart_drawing_toolbar_magnet)
        ToolbarItem.TREND_LINE -> DrawingGlyph.TREND_LINE to stringResource(R.string.chart_drawing_trend_line)
        ToolbarItem.HORIZONTAL_LINE -> DrawingGlyph.HORIZONTAL_LINE to stringResource(R.string.chart_drawing_horizontal_line)
        ToolbarItem.VERTICAL_LINE -> DrawingGlyph.VERTICAL_LINE to stringResource(R.string.chart_drawing_vertical_line)
        ToolbarItem.CHANNEL -> DrawingGlyph.PARALLEL_CHANNEL to stringResource(R.string.chart_drawing_parallel_channel)
        ToolbarItem.FIB_RETRACEMENT -> DrawingGlyph.FIB_RETRACEMENT to stringResource(R.string.chart_drawing_fib_retracement)
        ToolbarItem.TEXT -> DrawingGlyph.TEXT_NOTE to stringResource(R.string.chart_drawing_text_note)
    }
    // Only the magnet announces an on/off state; for other items this is null and no state
    // description is set.
    val magnetState = if (item == ToolbarItem.MAGNET) {
        stringResource(
            if (magnetOn) {
                R.string.chart_drawing_toolbar_on
            } else {
                R.string.chart_drawing_toolbar_off
            },
        )
    } else {
        null
    }
    Box(
        modifier = Modifier
            .size(BUTTON_WIDTH, BUTTON_HEIGHT)
            .clip(RoundedCornerShape(TxRadius.s))
            .background(
                if (active) {
                    colors.primaryContainer
                } else {
                    // Inactive buttons get a fully transparent fill, so the background modifier
                    // stays in the chain for both states.
                    colors.surface1.copy(alpha = 0f)
                },
            )
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .semantics(mergeDescendants = false) {
                contentDescription = label
                selected = active
                magnetState?.let { stateDescription = it }
            },
        contentAlignment = Alignment.Center,
    ) {
        // Order matters: disabled wins over active, and active wins over the danger colour. For
        // example, delete-all with no drawings is tinted disabled, not danger.
        val tint = when {
            !enabled -> colors.textDisabled
            active -> colors.onPrimaryContainer
            item == ToolbarItem.DELETE_ALL -> colors.danger
            else -> colors.textSecondary
        }
        // The label lives on the parent's semantics — the glyph is decorative.
        Icon(imageVector = glyph.imageVector, contentDescription = null, modifier = Modifier.size(20.dp), tint = tint)
    }
}

/**
 * Only the right-hand corners are rounded, so the tab reads as attached to the panel's right edge.
 * Its label switches between hide and show with the expanded state.
 */
@Composable
private fun CollapseHandle(expanded: Boolean, onClick: () -> Unit) {
    val colors = TxTheme.colors
    val label = stringResource(
        if (expanded) R.string.chart_drawing_toolbar_hide else R.string.chart_drawing_toolbar_show,
    )
    Box(
        modifier = Modifier
            .size(HANDLE_WIDTH, HANDLE_HEIGHT)
            .clip(RoundedCornerShape(topStart = 0.dp, topEnd = TxRadius.s, bottomEnd = TxRadius.s, bottomStart = 0.dp))
            .background(colors.surface1.copy(alpha = SURFACE_ALPHA))
            .clickable(role = Role.Button, onClick = onClick)
            .semantics(mergeDescendants = false) { contentDescription = label },
        contentAlignment = Alignment.Center,
    ) {
        // The chevron is decorative; the handle's label is its semantics node above.
        Text(
            text = if (expanded) "‹" else "›",
            color = colors.textSecondary,
            style = TxType.titleM,
        )
    }
}

/** Routes a tap on [item] to the controller / crosshair state, with [selected] being the active item. */
private fun onTap(
    item: ToolbarItem,
    selected: ToolbarItem?,
    controller: DrawingController,
    crosshairOn: Boolean,
    onCrosshairChange: (Boolean) -> Unit,
    onDeleteAll: () -> Unit,
) {
    // Every branch changes controller or crosshair state, except delete-all, which only asks the
    // caller to confirm.
    when (item) {
        // Deleting everything asks for confirmation first.
        ToolbarItem.DELETE_ALL -> onDeleteAll()
        ToolbarItem.CROSSHAIR -> {
            // Crosshair and a placement mode are mutually exclusive.
            controller.cancelTool()
            onCrosshairChange(!crosshairOn)
        }
        // Toggling the magnet leaves the current tool and the crosshair untouched.
        ToolbarItem.MAGNET -> controller.magnet = DrawingToolbar.toggledMagnet(controller.magnet)
        ToolbarItem.RULER, ToolbarItem.TREND_LINE, ToolbarItem.HORIZONTAL_LINE,
        ToolbarItem.VERTICAL_LINE, ToolbarItem.CHANNEL, ToolbarItem.FIB_RETRACEMENT, ToolbarItem.TEXT,
        -> {
            // The crosshair is turned off before any placement mode starts, which keeps the two
            // mutually exclusive from this side as well.
            if (crosshairOn) onCrosshairChange(false)
            // Tapping the selected item cancels it; the return skips starting it again.
            if (item == selected) {
                controller.cancelTool()
                return
            }
            // A null type starts measuring mode; any other type starts that drawing tool.
            val type = DrawingToolbar.typeOf(item)
            if (type == null) controller.startMeasure() else controller.startTool(type)
        }
    }
}
