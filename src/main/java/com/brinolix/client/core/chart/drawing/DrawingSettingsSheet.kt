/*
 * The style sheet of one drawing, opened from the edit bar's settings item. It offers what the
 * floating bar has no room for: every colour swatch at once, the exact line width, the dash, the
 * extend-left and extend-right switches, the fill strength, the Fibonacci levels and, for a text
 * note, the text size and its text. Each row appears only for the drawing kinds it means
 * something to (DrawingSpec's hasLine, supportsExtend, hasFill, isFibonacci). Every choice goes
 * through DrawingController.update, so it is one undo step, and the sheet redraws from the
 * controller's current copy of the drawing.
 */
package com.brinolix.client.core.chart.drawing

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.chart.R
import com.brinolix.client.core.chart.rememberChartTheme
import com.brinolix.client.core.chartmath.drawing.Drawing
import com.brinolix.client.core.chartmath.drawing.DrawingEdit
import com.brinolix.client.core.chartmath.drawing.DrawingSpec
import com.brinolix.client.core.chartmath.drawing.DrawingType
import com.brinolix.client.core.chartmath.drawing.FibLevels
import com.brinolix.client.core.chartmath.drawing.LineDash
import com.brinolix.client.core.designsystem.component.SegmentedControl
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.component.TxFilterChip
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme

/** Fill strengths offered for shapes; the default 0.12 is one of them. */
private val FILL_ALPHAS = floatArrayOf(0.06f, 0.12f, 0.25f, 0.4f)

/** Text sizes offered for notes, in sp; the default 12 is one of them. */
private val TEXT_SIZES = intArrayOf(10, 12, 14, 16, 20)

/** Diameter of a colour swatch. */
private val SWATCH = 28.dp

/**
 * Style sheet for [drawing]. Edits apply at once through [controller]; [onDismiss] closes it.
 */
@Composable
fun DrawingSettingsSheet(
    controller: DrawingController,
    drawing: Drawing,
    onDismiss: () -> Unit,
) {
    val type = drawing.type
    val style = drawing.style
    val id = drawing.id
    TxBottomSheet(onDismiss = onDismiss, title = stringResource(DrawingTool.of(type).nameRes)) {
        Column(verticalArrangement = Arrangement.spacedBy(TxSpace.s5)) {
            ColorRow(drawing) { color -> controller.update(id) { DrawingEdit.withColor(it, color) } }
            if (DrawingSpec.hasLine(type)) {
                // Widths are shown as plain numbers in dp, in the toolbox's cycle order.
                val widths = DrawingSpec.WIDTHS_DP
                SegmentedControl(
                    options = widths.map { formatNumber(it.toDouble()) },
                    selectedIndex = widths.indexOfFirst { it == style.widthDp },
                    onSelect = { i -> controller.update(id) { it.copy(style = it.style.copy(widthDp = widths[i])) } },
                )
                DashRow(style.dash) { dash -> controller.update(id) { it.copy(style = it.style.copy(dash = dash)) } }
            }
            if (DrawingSpec.supportsExtend(type)) {
                Row(horizontalArrangement = Arrangement.spacedBy(TxSpace.s3)) {
                    ExtendToggle(Icons.AutoMirrored.Rounded.KeyboardArrowLeft, style.extendLeft) { on ->
                        controller.update(id) { it.copy(style = it.style.copy(extendLeft = on)) }
                    }
                    ExtendToggle(Icons.AutoMirrored.Rounded.KeyboardArrowRight, style.extendRight) { on ->
                        controller.update(id) { it.copy(style = it.style.copy(extendRight = on)) }
                    }
                }
            }
            if (DrawingSpec.hasFill(type)) {
                SegmentedControl(
                    options = FILL_ALPHAS.map { "${(it * 100).toInt()} %" },
                    selectedIndex = FILL_ALPHAS.indexOfFirst { it == style.fillAlpha },
                    onSelect = { i -> controller.update(id) { it.copy(style = it.style.copy(fillAlpha = FILL_ALPHAS[i])) } },
                )
            }
            if (DrawingSpec.isFibonacci(type)) {
                val levels = FibLevels.levelsOf(drawing)
                // Toggling goes through FibLevels, which refuses to remove the last level and
                // stores null when the set equals the defaults.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
                    verticalArrangement = Arrangement.spacedBy(TxSpace.s2),
                ) {
                    FibLevels.choices(type).forEach { level ->
                        TxFilterChip(
                            label = formatNumber(level),
                            selected = level in levels,
                            onClick = { controller.update(id) { it.copy(levels = FibLevels.toggled(type, it.levels, level)) } },
                        )
                    }
                }
            }
            if (type == DrawingType.TEXT_NOTE) {
                SegmentedControl(
                    options = TEXT_SIZES.map { it.toString() },
                    selectedIndex = TEXT_SIZES.indexOf(style.textSizeSp),
                    onSelect = { i -> controller.update(id) { it.copy(style = it.style.copy(textSizeSp = TEXT_SIZES[i])) } },
                )
                // Editing the text closes the sheet so the text dialog is the only thing shown.
                TxButton(
                    text = stringResource(R.string.chart_drawing_text_title),
                    onClick = {
                        controller.requestEditText(id)
                        onDismiss()
                    },
                    variant = TxButtonVariant.OUTLINE,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/** One swatch per palette colour; the drawing's colour is ringed. */
@Composable
private fun ColorRow(drawing: Drawing, onPick: (com.brinolix.client.core.chartmath.indicators.SeriesColor) -> Unit) {
    val theme = rememberChartTheme()
    val colors = TxTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth().selectableGroup(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        DrawingSpec.COLORS.forEach { slot ->
            val selected = drawing.style.color == slot
            Box(
                modifier = Modifier
                    .size(TxSize.minTouchTarget)
                    .selectable(selected = selected, role = Role.RadioButton, onClick = { onPick(slot) }),
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    Modifier
                        .size(SWATCH)
                        .clip(CircleShape)
                        .background(Color(theme.color(slot)))
                        .then(if (selected) Modifier.border(BorderStroke(2.dp, colors.textPrimary), CircleShape) else Modifier),
                )
            }
        }
    }
}

/** The three dash patterns, each drawn as a short sample line; the current one is highlighted. */
@Composable
private fun DashRow(current: LineDash, onPick: (LineDash) -> Unit) {
    val colors = TxTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth().selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
    ) {
        LineDash.entries.forEach { dash ->
            val selected = dash == current
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(TxSize.segmentedControl)
                    .clip(RoundedCornerShape(TxRadius.m))
                    .background(if (selected) colors.surface3 else colors.surface2)
                    .selectable(selected = selected, role = Role.RadioButton, onClick = { onPick(dash) }),
                contentAlignment = Alignment.Center,
            ) {
                val ink = if (selected) colors.textPrimary else colors.textSecondary
                Canvas(Modifier.width(48.dp).height(2.dp)) {
                    val effect = when (dash) {
                        LineDash.SOLID -> null
                        LineDash.DASHED -> PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 4.dp.toPx()))
                        LineDash.DOTTED -> PathEffect.dashPathEffect(floatArrayOf(1.5.dp.toPx(), 3.dp.toPx()))
                    }
                    drawLine(ink, Offset(0f, size.height / 2), Offset(size.width, size.height / 2), size.height, pathEffect = effect)
                }
            }
        }
    }
}

/** An on/off switch shown as an arrow in a rounded cell, filled while on. */
@Composable
private fun ExtendToggle(icon: ImageVector, on: Boolean, onChange: (Boolean) -> Unit) {
    val colors = TxTheme.colors
    Box(
        modifier = Modifier
            .size(TxSize.minTouchTarget)
            .clip(RoundedCornerShape(TxRadius.m))
            .background(if (on) colors.primaryContainer else colors.surface2)
            .toggleable(value = on, role = Role.Switch, onValueChange = onChange)
            .padding(TxSpace.s3),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = null, tint = if (on) colors.onPrimaryContainer else colors.textSecondary)
    }
}

/** Shortest plain form of a level or width: 1.0 → "1", 0.618 → "0.618". */
private fun formatNumber(value: Double): String =
    java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString()
