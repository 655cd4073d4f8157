/*
 * Builds two parts of the new-order screen: a one-line text summary of required margin, free
 * margin after the order and commission, and a step-shaped price path on a chart canvas. CostLine
 * reads the preview and account from NewOrderUiState and formats each amount in the account
 * currency. tickChartLine maps each tick to canvas coordinates through tickChartX and tickChartY,
 * then strokes one path, so the tick list must be non-empty.
 */
package com.brinolix.client.feature.trade.order

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.Tick
import com.brinolix.client.feature.trade.format.TradeFormat

// This file holds part of the NewOrderScreen.kt top-level declarations: the price
// line drawn across a tick chart, and the cost summary line shown for an order.
// Members used here but declared elsewhere in the file:
//   private fun tickChartX(ticks: List<Tick>, t0: Long, tSpan: Long, canvas: DrawScope, tick: Tick): Float
//   private fun tickChartY(canvas: DrawScope, min: Double, span: Double, price: Double): Float
@Composable
private fun CostLine(state: NewOrderUiState) {
    val preview = state.currentPreview
    val cur = state.account?.currency.orEmpty()
    val margin = TradeFormat.money(preview?.requiredMargin, cur)
    // Without a preview, or when the preview has no free-margin-after value, this falls back to
    // the account's current free margin.
    val freeAfter = TradeFormat.money(preview?.freeMarginAfter ?: state.account?.summary?.freeMargin, cur)
    val commission = TradeFormat.money(preview?.commission, cur)

    Text(
        stringResource(R.string.trade_no_cost, margin, freeAfter, commission),
        color = TxTheme.colors.textSecondary,
        style = TxType.bodyS,
        modifier = Modifier.padding(bottom = TxSpace.s4, top = TxSpace.s3),
    )
}

// Draws the price series as a step line and extends the last price to the right edge.
private fun tickChartLine(
    ticks: List<Tick>,
    canvas: DrawScope,
    t0: Long,
    tSpan: Long,
    min: Double,
    span: Double,
    price: (Tick) -> Double,
    color: Color,
) {
    // The whole series goes into one path, which is stroked once at the end.
    val line = Path()
    ticks.forEachIndexed { i, t ->
        if (i == 0) line.moveTo(tickChartX(ticks, t0, tSpan, canvas, t), tickChartY(canvas, min, span, price(t)))
        else {
            // Each later tick first draws a flat segment at the previous price up to this tick's
            // x, then a vertical jump to its own price. For example, prices 10 then 12 give a flat
            // run at 10 followed by a rise to 12.
            line.lineTo(tickChartX(ticks, t0, tSpan, canvas, t), tickChartY(canvas, min, span, price(ticks[i - 1])))
            line.lineTo(tickChartX(ticks, t0, tSpan, canvas, t), tickChartY(canvas, min, span, price(t)))
        }
    }
    // This uses ticks.last(), which throws on an empty list.
    line.lineTo(canvas.size.width, tickChartY(canvas, min, span, price(ticks.last())))
    // The 2.dp stroke width is converted to pixels with the canvas density.
    canvas.drawPath(line, color, style = Stroke(width = with(canvas) { 2.dp.toPx() }))
}
