/*
 * Shows the chart's drawing tools as a bottom sheet, either as a tool grid with a shared action
 * row or as a list of existing drawings, and a second sheet that opens straight into that list.
 * All state lives in the DrawingController. The composables here read its drawings, active tool,
 * limit and undo flags and call its methods when the user taps something. Choosing a tool calls
 * the controller and then closes the sheet. Removing every drawing always goes through
 * RemoveAllDialog, which only calls deleteAll once the user confirms.
 */
package com.brinolix.client.core.chart.drawing

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.FormatListBulleted
import androidx.compose.material.icons.automirrored.rounded.Redo
import androidx.compose.material.icons.automirrored.rounded.Undo
import androidx.compose.material.icons.rounded.DeleteSweep
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.chart.R
import com.brinolix.client.core.chartmath.drawing.MagnetMode
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

/** Columns of the tool grid. */
private const val COLUMNS = 4

/** Uniform tool-cell height. */
private val CELL_HEIGHT = 72.dp

/**
 * Drawing tools bottom sheet: a grid of [DrawingTool]s plus an action row (magnet, show/hide,
 * undo, redo, objects list, remove all). The sheet can switch to the drawing objects list.
 *
 * Picking a tool starts placement (or measuring) and closes the sheet; removing all drawings
 * asks for confirmation first.
 */
@Composable
fun DrawingToolsSheet(
    controller: DrawingController,
    symbol: String,
    onDismiss: () -> Unit,
) {
    // Saved with rememberSaveable, so the sheet stays on the objects list after a configuration
    // change. The confirm flag on the next line uses plain remember, so an open confirmation
    // dialog is dropped instead.
    var showObjects by rememberSaveable { mutableStateOf(false) }
    var confirmRemoveAll by remember { mutableStateOf(false) }
    // Read on every recomposition, so the title, the remove-all button and the dialog's count
    // follow the controller's list as drawings are deleted.
    val drawingCount = controller.drawings.size
    val objectsSymbol = symbol

    // The objects title takes both the symbol and the count, so it changes as the list shrinks.
    // The grid title is a fixed string.
    val title = if (showObjects) {
        stringResource(R.string.chart_drawing_objects, objectsSymbol, drawingCount)
    } else {
        stringResource(R.string.chart_drawings_title)
    }

    // One sheet hosts both views, and showObjects picks which one is drawn inside it. Switching
    // views never dismisses the sheet.
    TxBottomSheet(onDismiss = onDismiss, title = title) {
        // Activating an entry reveals that drawing on the chart and closes the sheet, so the user
        // lands on the revealed drawing.
        if (showObjects) {
            // Objects manager.
            DrawingObjectList(
                controller = controller,
                onActivate = { id -> controller.reveal(id); onDismiss() },
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = TxSpace.s3),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // Back only flips showObjects and returns to the grid. The controller is not
                // touched.
                TxButton(
                    text = stringResource(R.string.chart_drawing_back),
                    onClick = { showObjects = false },
                    variant = TxButtonVariant.TEXT,
                )
                // Hidden when the list is empty, because there is nothing to confirm removing.
                if (drawingCount > 0) {
                    TxButton(
                        text = stringResource(R.string.chart_drawing_remove_all),
                        onClick = { confirmRemoveAll = true },
                        variant = TxButtonVariant.TEXT,
                    )
                }
            }
        } else {
            // A tool with a null type is the measure tool, so it starts measuring instead of
            // placement, and the keep flag is ignored for it. Both paths close the sheet so the
            // user can act on the chart.
            ToolGrid(
                controller = controller,
                onTool = { tool, keep ->
                    if (tool.type != null) {
                        controller.startTool(tool.type, keep)
                    } else {
                        controller.startMeasure()
                    }
                    onDismiss()
                },
            )
            // At the drawing limit the hint is replaced by the limit message and tinted as a
            // warning. This matches ToolGrid, which disables every tool except measure at the same
            // moment.
            val kHintRes = if (controller.atLimit) {
                R.string.chart_drawing_limit
            } else {
                R.string.chart_drawing_keep_hint
            }
            Text(
                text = stringResource(kHintRes),
                modifier = Modifier.padding(top = TxSpace.s3, bottom = TxSpace.s4),
                color = if (controller.atLimit) TxTheme.colors.warning else TxTheme.colors.textTertiary,
                style = TxType.bodyS,
            )
            HorizontalDivider(color = TxTheme.colors.stroke1)
            ActionRow(
                controller = controller,
                onObjects = { showObjects = true },
                onRemoveAll = { confirmRemoveAll = true },
            )
        }
    }

    // The dialog sits outside TxBottomSheet, so the same flag works for both the grid's action row
    // and the objects view's button. Confirming clears the flag before deleteAll, so the dialog
    // closes while the sheet stays open.
    if (confirmRemoveAll) {
        RemoveAllDialog(
            count = drawingCount,
            symbol = objectsSymbol,
            onConfirm = {
                confirmRemoveAll = false
                controller.deleteAll()
            },
            onDismiss = { confirmRemoveAll = false },
        )
    }
}

/** Standalone objects-manager sheet. */
@Composable
fun DrawingObjectsSheet(
    controller: DrawingController,
    symbol: String,
    onDismiss: () -> Unit,
) {
    // Same objects view as inside DrawingToolsSheet but without the tool grid or a way back to it.
    // It keeps its own confirm flag and dialog.
    var confirmRemoveAll by remember { mutableStateOf(false) }
    val drawingCount = controller.drawings.size
    TxBottomSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.chart_drawing_objects, symbol, drawingCount),
    ) {
        DrawingObjectList(
            controller = controller,
            onActivate = { id -> controller.reveal(id); onDismiss() },
        )
        if (drawingCount > 0) {
            TxButton(
                text = stringResource(R.string.chart_drawing_remove_all),
                onClick = { confirmRemoveAll = true },
                modifier = Modifier.padding(vertical = TxSpace.s3),
                variant = TxButtonVariant.TEXT,
            )
        }
    }
    if (confirmRemoveAll) {
        RemoveAllDialog(
            count = drawingCount,
            symbol = symbol,
            onConfirm = { confirmRemoveAll = false; controller.deleteAll() },
            onDismiss = { confirmRemoveAll = false },
        )
    }
}

/**
 * Lays DrawingTool.entries out in rows of COLUMNS, in declaration order, so the order of the enum
 * decides where each tool sits. Each cell reports back through onTool with a keep flag that is
 * true only for a long press on a tool that has a type.
 */
@Composable
private fun ToolGrid(
    controller: DrawingController,
    onTool: (DrawingTool, Boolean) -> Unit,
) {
    val haptics = LocalHapticFeedback.current
    val tools = DrawingTool.entries
    // At the drawing limit no new drawing can be placed, so every typed tool is disabled here.
    val enabled = !controller.atLimit
    Column(
        verticalArrangement = Arrangement.spacedBy(TxSpace.s2),
        horizontalAlignment = Alignment.Start,
    ) {
        tools.chunked(COLUMNS).forEach { rowTools ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
                verticalAlignment = Alignment.Top,
            ) {
                for (tool in rowTools) {
                    // Typed tools are current when they match the controller's active tool. The
                    // typeless measure tool is current while the controller is measuring, so at
                    // most the matching cell is highlighted.
                    val isCurrent = if (tool.type != null) {
                        controller.activeTool == tool.type
                    } else {
                        controller.measuring
                    }
                    // The kept state needs both conditions, so keepTool alone never marks a cell
                    // that is not active.
                    val isKept = isCurrent && controller.keepTool
                    val name = stringResource(tool.nameRes)
                    val keptLabel = stringResource(R.string.chart_drawing_kept)
                    // The measure tool stays available at the drawing limit.
                    val toolEnabled = enabled || tool.type == null
                    ToolCell(
                        name = name,
                        icon = tool.glyph.imageVector,
                        active = isCurrent,
                        kept = isKept,
                        enabled = toolEnabled,
                        modifier = Modifier
                            .weight(1f)
                            .semantics {
                                // Gives screen readers the kept state that is otherwise shown only
                                // as a dot.
                                if (isKept) stateDescription = keptLabel
                            },
                        clickable = Modifier.combinedClickable(
                            enabled = toolEnabled,
                            role = Role.Button,
                            onLongClickLabel = keptLabel,
                            // Long press keeps the tool active after placing a drawing.
                            onLongClick = {
                                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                                onTool(tool, tool.type != null)
                            },
                            onClick = { onTool(tool, false) },
                        ),
                    )
                }
                // Pads a short last row with weighted spacers so its cells keep the same width as
                // full rows. For example, 10 tools give rows of 4, 4 and 2, and the last row gets
                // two spacers.
                repeat(COLUMNS - rowTools.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * The caller's modifier carries the row weight and semantics. The click modifier is applied after
 * the clip and background, so press feedback stays inside the rounded shape.
 */
@Composable
private fun ToolCell(
    name: String,
    icon: ImageVector,
    active: Boolean,
    kept: Boolean,
    enabled: Boolean,
    modifier: Modifier,
    clickable: Modifier,
) {
    val colors = TxTheme.colors
    Box(
        modifier = modifier
            .height(CELL_HEIGHT)
            .clip(RoundedCornerShape(TxRadius.m))
            .background(if (active) colors.primaryContainer else colors.surface2)
            .then(clickable),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = TxSpace.s2, vertical = TxSpace.s3),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(TxSpace.s2),
        ) {
            // Disabled is checked first, so a current tool that has been disabled still shows the
            // disabled tint.
            val iconTint = when {
                !enabled -> colors.textDisabled
                active -> colors.onPrimaryContainer
                else -> colors.textPrimary
            }
            // The icon is decorative. The name text below it labels the cell.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = iconTint,
            )
            Text(
                text = name,
                color = if (enabled) colors.textSecondary else colors.textDisabled,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = TxType.bodyS,
            )
        }
        // Drawn last so it sits on top in the top-right corner, and only when the cell is both
        // active and kept.
        if (kept) {
            // Dot marking a tool that stays active after placing.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(TxSpace.s3)
                    .size(6.dp)
                    .clip(CircleShape)
                    .background(colors.primary),
            )
        }
    }
}

@Composable
private fun ActionRow(
    controller: DrawingController,
    onObjects: () -> Unit,
    onRemoveAll: () -> Unit,
) {
    // An exhaustive when over MagnetMode, so adding a mode fails compilation until it gets a
    // label.
    val magnetLabelRes = when (controller.magnet) {
        MagnetMode.OFF -> R.string.chart_drawing_magnet_off
        MagnetMode.WEAK -> R.string.chart_drawing_magnet_weak
        MagnetMode.STRONG -> R.string.chart_drawing_magnet_strong
    }
    val anyDrawings = controller.drawings.isNotEmpty()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = TxSpace.s3),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Each tap moves to the next MagnetMode entry by ordinal and wraps around. With three
        // entries, ordinal 2 gives (2 + 1) % 3 = 0, back to the first entry. The icon is
        // highlighted whenever the mode is not OFF.
        ActionItem(
            label = stringResource(magnetLabelRes),
            icon = DrawingGlyph.MAGNET.imageVector,
            onClick = {
                val order = MagnetMode.entries
                controller.magnet = order[(controller.magnet.ordinal + 1) % order.size]
            },
            highlighted = controller.magnet != MagnetMode.OFF,
        )
        // The label names the action a tap will perform, so while everything is hidden it reads as
        // show all.
        val hiddenLabel = if (controller.hiddenAll) R.string.chart_drawing_show_all
        else R.string.chart_drawing_hide_all
        // Stays enabled while drawings are hidden even if none exist, so the hidden state can
        // always be turned off again. Otherwise it is enabled only when there are drawings.
        ActionItem(
            label = stringResource(hiddenLabel),
            icon = if (controller.hiddenAll) Icons.Rounded.Visibility else Icons.Rounded.VisibilityOff,
            onClick = { controller.setHiddenAll(!controller.hiddenAll) },
            enabled = anyDrawings || controller.hiddenAll,
            highlighted = controller.hiddenAll,
        )
        // Undo and redo pass the controller's methods directly, and each is enabled only while the
        // controller reports that step is possible.
        ActionItem(
            label = stringResource(R.string.chart_drawing_undo),
            icon = Icons.AutoMirrored.Rounded.Undo,
            onClick = controller::undo,
            enabled = controller.canUndo,
        )
        ActionItem(
            label = stringResource(R.string.chart_drawing_redo),
            icon = Icons.AutoMirrored.Rounded.Redo,
            onClick = controller::redo,
            enabled = controller.canRedo,
        )
        // Always enabled, so the objects list can be opened even when it is empty.
        ActionItem(
            label = stringResource(R.string.chart_drawing_objects_button),
            icon = Icons.AutoMirrored.Rounded.FormatListBulleted,
            onClick = onObjects,
        )
        // Only asks for confirmation through the caller. The controller is never called from this
        // row.
        ActionItem(
            label = stringResource(R.string.chart_drawing_remove_all),
            icon = Icons.Rounded.DeleteSweep,
            onClick = onRemoveAll,
            enabled = anyDrawings,
        )
    }
}

/**
 * Declared on RowScope so it can use weight, which gives all six actions equal width in ActionRow.
 */
@Composable
private fun RowScope.ActionItem(
    label: String,
    icon: ImageVector,
    onClick: () -> Unit,
    enabled: Boolean = true,
    highlighted: Boolean = false,
) {
    val colors = TxTheme.colors
    Column(
        modifier = Modifier
            .weight(1f)
            .clip(RoundedCornerShape(TxRadius.s))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(vertical = TxSpace.s3),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(TxSpace.s2),
    ) {
        // Same priority as ToolCell: disabled overrides highlighted.
        val iconTint = when {
            !enabled -> colors.textDisabled
            highlighted -> colors.primaryText
            else -> colors.textPrimary
        }
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = iconTint,
        )
        Text(
            text = label,
            color = if (enabled) colors.textSecondary else colors.textDisabled,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = TxType.bodyS,
        )
    }
}

/**
 * Asks before deleting everything. The confirm button runs onConfirm, while the keep button and a
 * tap outside the dialog both run onDismiss. count is passed twice to the plural resource: once to
 * choose the plural form and once as a format argument, followed by symbol.
 */
@Composable
fun RemoveAllDialog(
    count: Int,
    symbol: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = TxTheme.colors
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TxButton(
                text = stringResource(R.string.chart_drawing_remove),
                onClick = onConfirm,
                variant = TxButtonVariant.DESTRUCTIVE,
            )
        },
        dismissButton = {
            TxButton(
                text = stringResource(R.string.chart_drawing_keep),
                onClick = onDismiss,
                variant = TxButtonVariant.TEXT,
            )
        },
        title = {
            Text(
                text = pluralStringResource(
                    R.plurals.chart_drawing_remove_all_confirm,
                    count, count, symbol,
                ),
                style = TxType.titleL,
            )
        },
        text = {
            Text(
                text = stringResource(R.string.chart_drawing_remove_all_message),
                style = TxType.bodyS,
            )
        },
        containerColor = colors.surface2,
    )
}
