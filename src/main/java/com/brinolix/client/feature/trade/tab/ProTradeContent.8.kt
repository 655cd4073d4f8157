/*
 * Turns the actions for an open position or a pending order into RowAction lists, then renders a
 * list in one of two forms. positionActions and orderActions send close/modify (or modify/cancel)
 * to the same details callback by id, and chart and new order to callbacks by symbol, all through
 * ProTradeActions. ActionStrip shows the list inline as text buttons, and ItemMenuSheet shows it
 * as an icon menu under a title in a bottom sheet. Both keep list order, so the order in the
 * builders is the order on screen.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AddCircleOutline
import androidx.compose.material.icons.rounded.CandlestickChart
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R

// Close and modify both open the position details.
private fun positionActions(id: String, symbol: String, actions: ProTradeActions): List<RowAction> = listOf(
    RowAction(R.string.trade_pro_close, Icons.Rounded.Close) { actions.onOpenPosition(id) },
    RowAction(R.string.trade_pro_modify, Icons.Rounded.Edit) { actions.onOpenPosition(id) },
    RowAction(R.string.trade_pro_chart, Icons.Rounded.CandlestickChart) { actions.onChart(symbol) },
    RowAction(R.string.trade_pro_new_order, Icons.Rounded.AddCircleOutline) { actions.onNewOrder(symbol) },
)

// Modify and cancel both open the order details.
private fun orderActions(id: String, symbol: String, actions: ProTradeActions): List<RowAction> = listOf(
    RowAction(R.string.trade_pro_modify, Icons.Rounded.Edit) { actions.onOpenOrder(id) },
    RowAction(R.string.trade_pro_cancel_order, Icons.Rounded.Close) { actions.onOpenOrder(id) },
    RowAction(R.string.trade_pro_chart, Icons.Rounded.CandlestickChart) { actions.onChart(symbol) },
    RowAction(R.string.trade_pro_new_order, Icons.Rounded.AddCircleOutline) { actions.onNewOrder(symbol) },
)

/**
 * Labels only: an entry's icon is not drawn in this strip.
 */
@Composable
private fun ActionStrip(entries: List<RowAction>) {
    // SpaceBetween puts the first entry at the start edge and the last at the end edge, spreading
    // the rest evenly across the full width.
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = TxSpace.S2),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // Entries appear left to right in list order, each tappable as a button.
        entries.forEach { entry ->
            Text(
                stringResource(entry.labelRes),
                style = TxType.labelM,
                color = TxTheme.colors.primaryText,
                modifier = Modifier
                    // Visual stays minimal; touch area meets the minimum touch target height.
                    .heightIn(min = TxSize.minTouchTarget)
                    .clickable(role = Role.Button, onClick = entry.onClick)
                    .padding(horizontal = TxSpace.S2, vertical = TxSpace.S4),
            )
        }
    }
}

@Composable
private fun ItemMenuSheet(title: String, onDismiss: () -> Unit, entries: List<RowAction>) {
    // Dismissing the sheet from outside calls onDismiss without running any entry.
    TxBottomSheet(onDismiss = onDismiss) {
        // The title is the only non-tappable content and sits above the entries.
        Text(
            title,
            style = TxType.bodyM,
            color = TxTheme.colors.textSecondary,
            modifier = Modifier.padding(bottom = TxSpace.S2),
        )
        entries.forEach { entry ->
            MenuItem(entry.icon, stringResource(entry.labelRes)) {
                // The sheet is asked to close before the entry's callback runs, so a tap always
                // closes the menu as well as acting.
                onDismiss()
                entry.onClick()
            }
        }
    }
}
