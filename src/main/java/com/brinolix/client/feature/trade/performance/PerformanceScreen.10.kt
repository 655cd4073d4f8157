/*
 * Draws a signed column chart on a rounded, padded surface card: a fixed-height row of equal-width
 * canvases, one per fraction, each with a centre baseline and a bar going up or down, followed by
 * a row of axis labels. Each fraction is scaled against half its canvas height, so a magnitude of
 * 1 reaches the top or bottom edge. Bar and baseline colours come from the theme's direction and
 * stroke tokens. These colours are read here and then captured by every canvas's draw lambda.
 */
package com.brinolix.client.feature.trade.performance

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import kotlin.math.abs

/** A single column chart: bars grow up (positive) or down (negative) from a centre line. */
@Composable
private fun ColumnBars(
    fractions: List<Float>,
    /** Per-column accessibility description, parallel to [fractions]. */
    descriptions: List<String>,
    labels: List<String>,
    labelEvery: Int,
) {
    val up = TxTheme.direction.up
    val down = TxTheme.direction.down
    // Baseline colour shared by all columns, drawn even when a column has no bar.
    val line = TxTheme.colors.stroke2

    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(TxRadius.M))
                .background(TxTheme.colors.surface1)
                .padding(TxSpace.S4),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Bars row.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(120.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // One canvas per fraction. A description list shorter than the fraction list falls
            // back to an empty description through getOrElse rather than failing on the index.
            fractions.forEachIndexed { index, fraction ->
                // Each column stands alone (not merged with the label row below)
                // and carries its own description for screen readers.
                val columnDescription = descriptions.getOrElse(index) { "" }
                // weight(1f) splits the row width equally after the 2.dp gaps. For example, 10
                // fractions leave 9 gaps.
                Canvas(
                    modifier =
                        Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .semantics(mergeDescendants = false) { contentDescription = columnDescription },
                ) {
                    val centerY = size.height / 2f
                    // Baseline.
                    drawLine(
                        color = line,
                        start = Offset(0f, centerY),
                        end = Offset(size.width, centerY),
                        strokeWidth = 1.dp.toPx(),
                    )
                    // With the 120.dp row, centerY is 60.dp, so a fraction of -0.5 gives a 30.dp
                    // bar below the baseline.
                    val barHeight = (abs(fraction) * centerY)
                    // A zero fraction draws nothing here, so only the baseline shows for that
                    // column.
                    if (barHeight > 0f) {
                        // A positive bar ends at the baseline, so its top is raised by its height.
                        // A negative bar starts at the baseline and extends down.
                        val top = if (fraction >= 0f) centerY - barHeight else centerY
                        drawRect(
                            color = if (fraction >= 0f) up else down,
                            topLeft = Offset(0f, top),
                            size = Size(size.width, barHeight),
                        )
                    }
                }
            }
        }
        // Label row — one label per group of labelEvery columns.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(top = TxSpace.S2)
                    // Decorative — the per-column semantics above already describe
                    // every value, so the axis labels are cleared from the tree.
                    .clearAndSetSemantics { },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // chunked requires labelEvery to be positive. Each group's weight equals its size, so
            // its first label spans the width of that many columns. For example, 12 labels with
            // labelEvery 5 give groups of 5, 5 and 2, showing labels 0, 5 and 10. With labelEvery
            // 1, each label is centred under its column.
            labels.chunked(labelEvery).forEach { group ->
                Text(
                    text = group.first(),
                    modifier = Modifier.weight(group.size.toFloat()),
                    color = TxTheme.colors.textTertiary,
                    textAlign = if (labelEvery == 1) TextAlign.Center else TextAlign.Start,
                    maxLines = 1,
                    style = TxType.labelS,
                )
            }
        }
    }
}
