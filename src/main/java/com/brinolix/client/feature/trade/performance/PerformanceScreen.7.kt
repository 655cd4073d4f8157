/*
 * Draws a balance-history card in Compose. The points are reduced once by PerformanceUi.curve to a
 * summary holding first/last points, low/high and the plotted values. That summary feeds both the
 * visible labels and a single accessibility description. The canvas then scales the values into a
 * line with a shaded area beneath it.
 */
package com.brinolix.client.feature.trade.performance

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.BalancePointDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.SectionTitle

// Balance curve card: high label, the curve with grid lines, low label and the first/last dates.
@Composable
private fun BalanceChart(points: List<BalancePointDto>, currency: String) {
    // The curve is recomputed only when points changes. A null curve makes the function return
    // before emitting anything, so the section title is skipped too.
    val curve = remember(points) { PerformanceUi.curve(points) } ?: return
    val line = TxTheme.colors.primary
    val grid = TxTheme.colors.chartGrid

    // When parseDate yields null, the raw date string is shown unchanged rather than dropped.
    val firstDateStr = PerformanceUi.parseDate(curve.first.date)
        ?.let { TradeFormat.date(it) } ?: curve.first.date
    val lastDateStr = PerformanceUi.parseDate(curve.last.date)
        ?.let { TradeFormat.date(it) } ?: curve.last.date
    val firstBalanceStr = TradeFormat.money(curve.first.balance, currency)
    val lastBalanceStr = TradeFormat.money(curve.last.balance, currency)
    val lowStr = TradeFormat.money(curve.low, currency)
    val highStr = TradeFormat.money(curve.high, currency)
    // The argument order must match the placeholder order in the string resource, or the spoken
    // values get swapped.
    val description = stringResource(
        R.string.trade_performance_curve_cd,
        firstBalanceStr, firstDateStr,
        lastBalanceStr, lastDateStr,
        lowStr, highStr,
    )

    SectionTitle(stringResource(R.string.trade_performance_balance_curve))
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(TxRadius.m))
            .background(TxTheme.colors.surface1)
            .clearAndSetSemantics {
                // Replacing the semantics of the whole column hides the child Text labels from
                // screen readers, so they hear only this one summary.
                contentDescription = description
            }
            .padding(TxSpace.s4),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.trade_performance_curve_high, TradeFormat.money(curve.high, currency)),
            style = TxType.bodyS,
            color = TxTheme.colors.textTertiary,
        )
        Canvas(
            Modifier
                .fillMaxWidth()
                .height(160.dp)
                .padding(vertical = TxSpace.s3),
        ) {
            val min = curve.values.min()
            val max = curve.values.max()
            // A flat series has zero span, so 1 is used to avoid dividing by zero, which places
            // every point on the bottom edge. With values 100, 150 and 200, span is 100 and 150
            // lands at half height.
            val span = (max - min).takeIf { it > 0f } ?: 1f
            // Points are spread so the first sits at x 0 and the last at the full width; with 4
            // values on a 300px width, the step is 100.
            val stepX = if (curve.values.size > 1) size.width / (curve.values.size - 1) else 0f
            // Maps a balance value to a y coordinate, the lowest value at the bottom edge.
            fun yFor(v: Float) = size.height - ((v - min) / span) * size.height
            drawLine(grid, Offset(0f, 0f), Offset(size.width, 0f), strokeWidth = 1.dp.toPx())
            drawLine(grid, Offset(0f, size.height), Offset(size.width, size.height), strokeWidth = 1.dp.toPx())
            val path = Path()
            // A single value would give only a moveTo, which draws nothing, so it is stretched
            // into a horizontal line across the width.
            if (curve.values.size == 1) {
                path.moveTo(0f, yFor(curve.values[0]))
                path.lineTo(size.width, yFor(curve.values[0]))
            } else {
                curve.values.forEachIndexed { i, v ->
                    val x = i * stepX
                    val y = yFor(v)
                    if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
                }
            }
            // The stroke path's last point is at the right edge, so this drops to the bottom-right
            // corner and runs to the bottom-left; close() then joins back to the first point,
            // enclosing the area under the curve.
            val fill = Path().apply {
                addPath(path)
                lineTo(size.width, size.height)
                lineTo(0f, size.height)
                close()
            }
            // The fill is drawn before the stroke so the line stays on top of the shading.
            drawPath(fill, color = line.copy(alpha = 0.12f))
            drawPath(path, color = line, style = Stroke(width = 2.dp.toPx(), join = StrokeJoin.Round))
        }
        Text(
            text = stringResource(R.string.trade_performance_curve_low, TradeFormat.money(curve.low, currency)),
            style = TxType.bodyS,
            color = TxTheme.colors.textTertiary,
        )
        Row(
            Modifier.fillMaxWidth().padding(top = TxSpace.s2),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The weight takes up the spare width, pushing the last date to the right edge.
            Text(firstDateStr, style = TxType.bodyS, color = TxTheme.colors.textTertiary, modifier = Modifier.weight(1f))
            Text(lastDateStr, style = TxType.bodyS, color = TxTheme.colors.textTertiary)
        }
    }
}
