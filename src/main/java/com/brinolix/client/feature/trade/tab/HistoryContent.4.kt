/*
 * Renders the trade history tab strip as one equal-width column per HistoryTab entry, each with an
 * uppercase label over a 3dp bar. Selection lives with the caller: the composable reads selected,
 * colours the matching tab, and hands taps back through onSelect without changing anything itself.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.HistoryTab

// Row of history tabs: highlights the selected one and reports taps through onSelect.
@Composable
private fun Tabs(selected: HistoryTab, onSelect: (HistoryTab) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start) {
        // Tabs appear in the enum's declaration order, so reordering HistoryTab entries reorders
        // the strip.
        HistoryTab.entries.forEach { tab ->
            val isSelected = tab == selected
            // weight(1f) splits the row evenly; with three entries each tab gets a third of the
            // width. Tapping the already selected tab still calls onSelect.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable(role = Role.Tab, onClick = { onSelect(tab) }),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The when is used as an expression over the enum, so a new HistoryTab entry won't
                // compile until it gets a label here. Kotlin's uppercase() ignores the device
                // locale.
                val label = stringResource(
                    when (tab) {
                        HistoryTab.POSITIONS -> R.string.trade_hist_positions
                        HistoryTab.ORDERS -> R.string.trade_hist_orders
                        HistoryTab.DEALS -> R.string.trade_hist_deals
                    },
                ).uppercase()
                // The bar below is kept as transparent rather than removed on unselected tabs, so
                // every tab has the same height and the labels don't shift when the selection
                // changes.
                Text(
                    text = label,
                    style = TxType.labelM,
                    color = if (isSelected) TxTheme.colors.textPrimary else TxTheme.colors.textTertiary,
                    modifier = Modifier.padding(vertical = TxSpace.S4),
                )
                // Underline indicator, only coloured for the selected tab
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(3.dp)
                        .background(
                            if (isSelected) TxTheme.colors.primary else Color.Transparent,
                        ),
                )
            }
        }
    }
}
