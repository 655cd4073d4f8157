/*
 * Draws the chart's top toolbar as one fixed-height row with a divider below it, and switches the
 * row between two modes based on state.pickerOpen. One mode is a scrollable strip of timeframe
 * options plus a settings button. The other shows the optional middle slot, the chart tool icons,
 * the current timeframe label, the trade panel toggle and the new-order button. Every visible flag
 * and selection comes from ProChartBarState, and every tap only calls a lambda on
 * ProChartBarActions. The mode changes only when the caller passes a state with a different
 * pickerOpen.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.AddBox
import androidx.compose.material.icons.rounded.Draw
import androidx.compose.material.icons.rounded.Insights
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R

/** The chart's top bar: chart controls, the timeframe picker, and the trade panel toggle. */
@Composable
fun ProChartTopBar(
    state: ProChartBarState,
    actions: ProChartBarActions,
    modifier: Modifier = Modifier,
    /** Slot rendered between navigation and chart controls; a weighted spacer fills its place when absent. */
    middle: (@Composable androidx.compose.foundation.layout.RowScope.() -> Unit)? = null,
) {
    // The theme colors are read once and reused for the background, the icon tints and the
    // divider.
    val colors = TxTheme.colors
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(colors.surface1),
    ) {
        // The row has a fixed height, and its TxSpace.s1 horizontal padding applies in both modes.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(ProChartBarHeight)
                .padding(horizontal = TxSpace.s1),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The navigation button shows in both modes, and showBack picks both its icon and its
            // spoken label, so the two always match.
            IconButton(onClick = actions.onNavigation) {
                Icon(
                    imageVector = if (state.showBack) {
                        Icons.AutoMirrored.Rounded.ArrowBack
                    } else {
                        Icons.Rounded.Menu
                    },
                    contentDescription = stringResource(
                        if (state.showBack) R.string.trade_back else R.string.trade_pro_chart_menu,
                    ),
                    tint = colors.textPrimary,
                )
            }
            // Picker mode replaces the middle slot and every chart control, leaving only the
            // navigation button before the timeframe strip.
            if (state.pickerOpen) {
                // weight(1f) gives the strip all the width left after the two icon buttons, and
                // horizontal scrolling keeps options reachable when they overflow. The scroll
                // state is remembered inside this branch, so it is dropped when the picker closes
                // and starts at the beginning each time it reopens.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .horizontalScroll(rememberScrollState()),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Selection is decided by equality with state.timeframe, so if the current
                    // timeframe is not in ChartTimeframes.ALL, no option is marked selected.
                    ChartTimeframes.ALL.forEach { timeframe ->
                        TimeframeOption(
                            timeframe = timeframe,
                            selected = timeframe == state.timeframe,
                            onClick = { actions.onTimeframe(timeframe) },
                        )
                    }
                }
                IconButton(onClick = actions.onSettings) {
                    Icon(
                        imageVector = Icons.Rounded.Settings,
                        contentDescription = stringResource(R.string.trade_pro_chart_settings),
                        tint = colors.textSecondary,
                    )
                }
            } else {
                // The slot or the weighted spacer takes up the free width and pushes the following
                // controls to the right end. A slot that does not fill the width itself leaves the
                // controls right after it.
                if (middle != null) {
                    middle()
                } else {
                    Spacer(Modifier.weight(1f))
                }
                // Only the crosshair icon reflects an on/off state, while the indicators and
                // objects icons always pass active = false.
                if (state.crosshairAvailable) {
                    BarIcon(
                        icon = CrosshairIcon,
                        description = stringResource(R.string.trade_pro_chart_crosshair),
                        active = state.crosshairOn,
                        onClick = actions.onCrosshair,
                    )
                }
                if (state.indicatorsAvailable) {
                    BarIcon(
                        icon = Icons.Rounded.Insights,
                        description = stringResource(R.string.trade_pro_chart_indicators),
                        active = false,
                        onClick = actions.onIndicators,
                    )
                }
                // The label is computed once and used both as the visible text and inside the
                // formatted accessibility description.
                val timeframeLabel = ChartTimeframes.label(state.timeframe)
                val timeframeDescription = stringResource(R.string.trade_pro_chart_timeframe, timeframeLabel)
                // The minimum width of 48dp keeps a very short label tappable. mergeDescendants
                // makes screen readers announce this box as one button with timeframeDescription
                // rather than the bare label text.
                Box(
                    modifier = Modifier
                        .height(ProChartBarHeight)
                        .widthIn(min = 48.dp)
                        .clip(RoundedCornerShape(TxRadius.s))
                        .clickable(role = Role.Button, onClick = actions.onTogglePicker)
                        .semantics(mergeDescendants = true) {
                            contentDescription = timeframeDescription
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = timeframeLabel,
                        modifier = Modifier.padding(horizontal = TxSpace.s3),
                        color = colors.textPrimary,
                        style = TxType.titleS,
                    )
                }
                if (state.objectsAvailable) {
                    BarIcon(
                        icon = Icons.Rounded.Draw,
                        description = stringResource(R.string.trade_pro_chart_objects),
                        active = false,
                        onClick = actions.onObjects,
                    )
                }
                // The trade panel toggle always shows, and its highlight follows tradePanelOn.
                TradePanelButton(
                    description = stringResource(R.string.trade_pro_chart_trade_panel),
                    active = state.tradePanelOn,
                    onClick = actions.onTradePanel,
                )
                // The new-order button always shows in this mode and is tinted with the primary
                // color so it stands apart from the other controls.
                IconButton(onClick = actions.onNewOrder) {
                    Icon(
                        imageVector = Icons.Rounded.AddBox,
                        contentDescription = stringResource(R.string.trade_pro_chart_new_order),
                        tint = colors.primary,
                    )
                }
            }
        }
        // The divider sits outside the row, so it spans the full width under both modes.
        HorizontalDivider(color = colors.stroke1)
    }
}
