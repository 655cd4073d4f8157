/*
 * Draws a small translucent panel for a pro chart that shows the time and value rows of the bar
 * under the crosshair. DataWindow collects localized labels, reads the bar and indicator revision
 * counters from ChartLive and the crosshair from ChartState, and passes them to DataWindowRows.of
 * inside remember. When that call returns null, nothing is drawn. Otherwise a fixed-width column
 * lists the time and then the label and value pairs.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.chart.ChartLive
import com.brinolix.client.core.chart.ChartModel
import com.brinolix.client.core.chart.ChartState
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R

/** Ширина окна данных. */
private val DATA_WINDOW_WIDTH = 128.dp

/** Окно данных под перекрестием: время и строки значений для бара под курсором. */
@Composable
private fun DataWindow(
    model: ChartModel,
    live: ChartLive,
    state: ChartState,
    digits: Int,
    modifier: Modifier = Modifier,
) {
    val colors = TxTheme.colors
    // Подписи строк собираются здесь и передаются в расчёт строк.
    val labels = DataLabels(
        open = stringResource(R.string.trade_pro_chart_data_open),
        high = stringResource(R.string.trade_pro_chart_data_high),
        low = stringResource(R.string.trade_pro_chart_data_low),
        close = stringResource(R.string.trade_pro_chart_data_close),
        volume = stringResource(R.string.trade_pro_chart_data_volume),
    )
    // The two revisions serve only as remember keys, so the rows are rebuilt when live data
    // changes even if the same model instance is passed again.
    val revision = live.barsRevision
    val indicatorRevision = live.indicatorRevision
    // Строки пересчитываются при смене модели, ревизий, перекрестия, точности или подписей.
    val window = remember(model, revision, indicatorRevision, state.crosshair, digits, labels) {
        // A missing crosshair passes a null bar index, and a null result hits the elvis return, so
        // the composable emits no UI.
        DataWindowRows.of(model, state.crosshair?.barIndex, digits, labels)
    } ?: return
    // The clip comes before the background so the 0.92 alpha fill keeps the rounded corners, and
    // the border uses the same shape to line up with them.
    Column(
        modifier = modifier
            .width(DATA_WINDOW_WIDTH)
            .clip(RoundedCornerShape(TxRadius.s))
            .background(colors.surface1.copy(alpha = 0.92f))
            .border(1.dp, colors.stroke2, RoundedCornerShape(TxRadius.s))
            .padding(horizontal = TxSpace.s3, vertical = TxSpace.s2),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = window.time,
            color = colors.textSecondary,
            style = TxType.labelS,
        )
        // Each entry is destructured into a label and a value and becomes one row, in the order
        // DataWindowRows gives them.
        for ((label, value) in window.values) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight makes the label take whatever width the value leaves, so a long label
                // is cut with an ellipsis and the single-line value is never squeezed.
                Text(
                    text = label,
                    color = colors.textTertiary,
                    style = TxType.bodyS,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = value,
                    color = colors.textPrimary,
                    style = TxType.numS,
                    textAlign = TextAlign.End,
                    maxLines = 1,
                )
            }
        }
    }
}
