/*
 * Renders the trade history toolbar: a symbol filter that fills the free width, followed by a sort
 * button and a period button, each opening its own dropdown menu. All data comes from
 * HistoryUiState, and every choice is passed up through the callbacks rather than kept here. The
 * only local state is one saveable open flag per menu, so an open menu survives recreation.
 * Picking an option reports it first and then closes that menu.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Sort
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.HistoryPreset
import com.brinolix.client.feature.trade.domain.HistoryRange
import com.brinolix.client.feature.trade.domain.HistorySort

@Composable
private fun Toolbar(
    state: HistoryUiState,
    onSymbol: (String?) -> Unit,
    onSort: (HistorySort) -> Unit,
    onPreset: (HistoryPreset) -> Unit,
    previewRange: (HistoryPreset) -> HistoryRange,
) {
    val colors = TxTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = TxSpace.gutter, end = TxSpace.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Symbol name with its dropdown caret, the range as a small caption
        // above it.
        var symbolsOpen by rememberSaveable { mutableStateOf(false) }
        // Weight 1f gives this box all the width the two fixed icon buttons leave, which pushes
        // the buttons to the end of the row. The symbol dropdown opens from this box.
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            val filterLabel = stringResource(R.string.trade_hist_symbol_filter)
            // The click target covers the caption, the name and the caret together, and it is kept
            // at least TxSize.minTouchTarget tall. filterLabel is given as the description because
            // the visible texts alone do not say what the control does.
            Column(
                Modifier
                    .heightIn(min = TxSize.minTouchTarget)
                    .clickable(role = Role.DropdownList) { symbolsOpen = true }
                    .semantics(mergeDescendants = false) { contentDescription = filterLabel },
                verticalArrangement = Arrangement.Center,
            ) {
                // The caption shows state.range through rangeLabel, so it follows whichever period
                // is currently applied.
                Text(
                    text = rangeLabel(state.range),
                    color = colors.textTertiary,
                    style = TxType.labelS,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A null symbol means no filter is set, so the "all symbols" string is shown
                    // in its place.
                    Text(
                        text = state.symbol ?: stringResource(R.string.trade_hist_all_symbols),
                        color = colors.textPrimary,
                        style = TxType.titleS,
                    )
                    // The icon has no description of its own because the enclosing column already
                    // carries filterLabel.
                    Icon(
                        imageVector = Icons.Rounded.ArrowDropDown,
                        contentDescription = null,
                        tint = colors.textSecondary,
                    )
                }
            }
            DropdownMenu(expanded = symbolsOpen, onDismissRequest = { symbolsOpen = false }) {
                // The "all" option is marked selected only when state.symbol is null, and choosing
                // it sends null back.
                MenuOption(stringResource(R.string.trade_hist_all_symbols), state.symbol == null) {
                    onSymbol(null)
                    symbolsOpen = false
                }
                // There is one option per entry of state.symbols, in list order. An option is
                // marked selected when its text equals state.symbol.
                state.symbols.forEach { symbol ->
                    MenuOption(symbol, state.symbol == symbol) {
                        onSymbol(symbol)
                        symbolsOpen = false
                    }
                }
            }
        }

        var sortOpen by rememberSaveable { mutableStateOf(false) }
        Box {
            IconButton(onClick = { sortOpen = true }) {
                Icon(
                    imageVector = Icons.AutoMirrored.Rounded.Sort,
                    contentDescription = stringResource(R.string.trade_hist_sort),
                    tint = colors.textPrimary,
                )
            }
            DropdownMenu(expanded = sortOpen, onDismissRequest = { sortOpen = false }) {
                // Every HistorySort entry is listed in declaration order, and the current
                // state.sort is marked selected.
                HistorySort.entries.forEach { option ->
                    MenuOption(sortLabel(option), option == state.sort) {
                        onSort(option)
                        sortOpen = false
                    }
                }
            }
        }

        var periodOpen by rememberSaveable { mutableStateOf(false) }
        Box {
            IconButton(onClick = { periodOpen = true }) {
                Icon(
                    imageVector = Icons.Rounded.CalendarMonth,
                    contentDescription = stringResource(R.string.trade_hist_period),
                    tint = colors.textPrimary,
                )
            }
            DropdownMenu(expanded = periodOpen, onDismissRequest = { periodOpen = false }) {
                // Instead of closing the menu here, periodMenu receives a setter for the open
                // flag, together with previewRange and onPreset.
                periodMenu(state, previewRange, { periodOpen = it }, onPreset, colors)
            }
        }
    }
}
