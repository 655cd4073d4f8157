/*
 * Helpers and rows for the history tab's symbol, sort and period dropdowns. Each menu's open flag
 * is a caller-owned MutableState<Boolean>, read and written through small get/set helpers. Every
 * select helper first sets its flag to false and then passes the choice to the caller's callback,
 * so picking an item always closes that menu. periodMenuItems builds one row per preset with a
 * date preview and a check on the active preset, and MenuOption is the plain checked row.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.brinolix.client.core.designsystem.theme.TxColors
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.domain.HistoryPreset
import com.brinolix.client.feature.trade.domain.HistoryRange
import com.brinolix.client.feature.trade.domain.HistorySort

private fun isSymbolsOpen(symbolsOpen: MutableState<Boolean>): Boolean = symbolsOpen.value

private fun setSymbolsOpen(symbolsOpen: MutableState<Boolean>, open: Boolean) {
    symbolsOpen.value = open
}

/**
 * Closes the menu, then reports null as the choice, which is how the no-symbol option reaches
 * onSymbol.
 */
private fun selectSymbolNone(onSymbol: (String?) -> Unit, symbolsOpen: MutableState<Boolean>) {
    setSymbolsOpen(symbolsOpen, false)
    onSymbol(null)
}

private fun selectSymbol(
    onSymbol: (String?) -> Unit,
    it: String,
    symbolsOpen: MutableState<Boolean>,
) {
    setSymbolsOpen(symbolsOpen, false)
    onSymbol(it)
}

private fun isSortOpen(sortOpen: MutableState<Boolean>): Boolean = sortOpen.value

private fun setSortOpen(sortOpen: MutableState<Boolean>, open: Boolean) {
    sortOpen.value = open
}

private fun selectSort(
    onSort: (HistorySort) -> Unit,
    it: HistorySort,
    sortOpen: MutableState<Boolean>,
) {
    setSortOpen(sortOpen, false)
    onSort(it)
}

private fun setPeriodOpen(periodOpen: MutableState<Boolean>, open: Boolean) {
    periodOpen.value = open
}

private fun isPeriodOpen(periodOpen: MutableState<Boolean>): Boolean = periodOpen.value

@Composable
private fun ColumnScope.periodMenuItems(
    state: HistoryUiState,
    previewRange: (HistoryPreset) -> HistoryRange,
    periodOpen: MutableState<Boolean>,
    onPreset: (HistoryPreset) -> Unit,
    colors: TxColors,
) {
    // Rows appear in HistoryPreset.MENU order, and a preset missing from MENU gets no row.
    HistoryPreset.MENU.forEach { p ->
        // Custom row: keep the dates it was applied with.
        val preview = if (p == HistoryPreset.CUSTOM && state.range.preset == HistoryPreset.CUSTOM)
            // For every other row, previewRange(p) works out the dates that preset would cover, so
            // the label can show them before the preset is chosen.
            state.range else previewRange(p)
        DropdownMenuItem(
            text = {
                Column {
                    Text(text = presetName(p), color = colors.textPrimary, style = TxType.bodyL)
                    // The CUSTOM row shows a dates line only while CUSTOM is the active preset,
                    // and every other row always shows one.
                    if (p != HistoryPreset.CUSTOM || state.range.preset == HistoryPreset.CUSTOM) {
                        Text(text = datesLabel(preview), color = colors.textTertiary, style = TxType.bodyS)
                    }
                }
            },
            onClick = { selectPreset(onPreset, p, periodOpen) },
            trailingIcon = if (state.range.preset == p) {
                { Icon(Icons.Rounded.Check, contentDescription = null, tint = colors.primaryText) }
            } else null,
        )
    }
}

/**
 * Sets the period flag to false before onPreset runs, the same order as selectSymbol and
 * selectSort.
 */
private fun selectPreset(
    onPreset: (HistoryPreset) -> Unit,
    p: HistoryPreset,
    periodOpen: MutableState<Boolean>,
) {
    setPeriodOpen(periodOpen, false)
    onPreset(p)
}

@Composable
private fun MenuOption(text: String, selected: Boolean, onClick: () -> Unit) {
    // Unlike the period rows, the check icon here has no tint set, so it keeps the default colour.
    DropdownMenuItem(
        text = { Text(text, style = TxType.bodyL) },
        onClick = onClick,
        trailingIcon = if (selected) {
            { Icon(Icons.Rounded.Check, contentDescription = null) }
        } else null,
    )
}
