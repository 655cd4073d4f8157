/*
 * Builds the chart settings bottom sheet, which reads current values from a ProChartSettings
 * snapshot and reports every change through ProChartSettingsActions, keeping no state of its own
 * beyond the scroll position. Three choice fields use segmented controls that translate between a
 * list position and an enum value. The on/off options use switch rows, some followed by a short
 * hint. Closing the sheet goes through onDismiss, which is handed straight to TxBottomSheet.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.chart.CandleColors
import com.brinolix.client.core.chart.GridStyle
import com.brinolix.client.core.designsystem.component.SegmentedControl
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.ChartType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.instrument.chartTypeLabel
import com.brinolix.client.feature.trade.ui.SwitchRow

/**
 * The order of this list is both the order the grid options are shown in and the mapping from a
 * tapped segment index back to a GridStyle, so reordering it changes what each segment writes.
 */
private val GRID_STYLES = listOf(GridStyle.OFF, GridStyle.DOTTED, GridStyle.LINES)
/**
 * Plays the same role as GRID_STYLES for candle colours: segment 0 maps to THEME and segment 1 to
 * CLASSIC.
 */
private val CANDLE_COLORS = listOf(CandleColors.THEME, CandleColors.CLASSIC)

/** Everything the settings sheet lets the trader change about the chart. */
@Composable
fun ProChartSettingsSheet(
    settings: ProChartSettings,
    actions: ProChartSettingsActions,
    onDismiss: () -> Unit,
) = TxBottomSheet(onDismiss = onDismiss, title = stringResource(R.string.trade_pro_chart_settings)) {
    // The content scrolls vertically so every row stays reachable on short screens, and the bottom
    // padding keeps the last hint clear of the sheet edge.
    Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(bottom = TxSpace.S5)) {
        FieldLabel(stringResource(R.string.trade_pro_chart_type))
        // Chart types follow the declaration order of ChartType.entries. The selected index comes
        // from indexOf, and a tapped index i is turned back into ChartType.entries[i].
        SegmentedControl(
            options = ChartType.entries.map { chartTypeLabel(it) },
            selected = ChartType.entries.indexOf(settings.chartType),
            onSelect = remember(actions) { { actions.onChartType(ChartType.entries[it]) } },
        )
        FieldLabel(stringResource(R.string.trade_pro_chart_candle_colors))
        // Each onSelect lambda is wrapped in remember keyed on actions, so the same callback
        // instance is reused across recompositions until a different actions object arrives.
        SegmentedControl(
            options = CANDLE_COLORS.map { stringResource(candleColorsLabel(it)) },
            selected = CANDLE_COLORS.indexOf(settings.candleColors),
            onSelect = remember(actions) { { actions.onCandleColors(CANDLE_COLORS[it]) } },
        )
        FieldLabel(stringResource(R.string.trade_pro_chart_show_grid))
        // For example, a tap on segment 1 passes GRID_STYLES[1], which is GridStyle.DOTTED, to
        // actions.onGrid.
        SegmentedControl(
            options = GRID_STYLES.map { stringResource(gridLabel(it)) },
            selected = GRID_STYLES.indexOf(settings.grid),
            onSelect = remember(actions) { { actions.onGrid(GRID_STYLES[it]) } },
        )
        // Each switch hands its callback from actions over unchanged, so the new Boolean goes
        // straight to the caller. The top padding separates the switches from the segmented
        // controls above.
        SwitchRow(
            label = stringResource(R.string.trade_pro_chart_show_ask),
            checked = settings.askLine,
            onCheckedChange = actions.onAskLine,
            modifier = Modifier.padding(top = TxSpace.S4),
        )
        SwitchRow(
            label = stringResource(R.string.trade_pro_chart_show_volume),
            checked = settings.volume,
            onCheckedChange = actions.onVolume,
        )
        SwitchRow(
            label = stringResource(R.string.trade_pro_chart_always_ohlc),
            checked = settings.alwaysOhlc,
            onCheckedChange = actions.onAlwaysOhlc,
        )
        // Hint texts sit directly below the switch they explain, in smaller tertiary-coloured
        // type.
        Text(
            stringResource(R.string.trade_pro_chart_always_ohlc_hint),
            style = TxType.bodyS, color = TxTheme.colors.textTertiary,
        )
        SwitchRow(
            label = stringResource(R.string.trade_pro_chart_show_levels),
            checked = settings.tradeLevels,
            onCheckedChange = actions.onTradeLevels,
        )
        Text(
            stringResource(R.string.trade_pro_chart_show_levels_hint),
            style = TxType.bodyS, color = TxTheme.colors.textTertiary,
        )
        SwitchRow(
            label = stringResource(R.string.trade_pro_chart_show_trade_history),
            checked = settings.tradeHistory,
            onCheckedChange = actions.onTradeHistory,
        )
        Text(
            stringResource(R.string.trade_pro_chart_show_trade_history_hint),
            style = TxType.bodyS, color = TxTheme.colors.textTertiary,
        )
        SwitchRow(
            label = stringResource(R.string.trade_pro_chart_show_events),
            checked = settings.economicEvents,
            onCheckedChange = actions.onEconomicEvents,
        )
        Text(
            stringResource(R.string.trade_pro_chart_show_events_hint),
            style = TxType.bodyS, color = TxTheme.colors.textTertiary,
        )
        // Like every control here, this switch only reports the new value, and its displayed state
        // changes only once the caller supplies an updated settings object.
        SwitchRow(
            label = stringResource(R.string.trade_pro_chart_show_drawings),
            checked = settings.showDrawings,
            onCheckedChange = actions.onShowDrawings,
        )
        Text(
            stringResource(R.string.trade_pro_chart_show_drawings_hint),
            style = TxType.bodyS, color = TxTheme.colors.textTertiary,
        )
    }
}
