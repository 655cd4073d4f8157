/*
 * Offers a sort picker for the open-trades list: an icon button opens a dropdown with one row per
 * OpenTradesSort value and a check on the current one. Picking a row closes the menu and then
 * passes the choice to onSort. Row labels come from a string-resource mapping, and a private
 * helper gives a signed amount without its currency suffix.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.OpenTradesSort
import com.brinolix.client.feature.trade.format.TradeFormat

@Composable
fun SortMenuButton(current: OpenTradesSort, onSort: (OpenTradesSort) -> Unit) {
    // rememberSaveable keeps the menu open across configuration changes such as rotation.
    var open by rememberSaveable { mutableStateOf(false) }
    // The Box gives the DropdownMenu a parent, so it opens anchored to the button.
    Box {
        IconButton(onClick = { open = true }) { TxIcon(TxIconSpec.Sort) }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Every enum value gets a row, so a new value shows up here without changes.
            OpenTradesSort.entries.forEach { sort ->
                DropdownMenuItem(
                    text = { Text(stringResource(sortLabel(sort)), style = TxType.bodyM) },
                    onClick = {
                        open = false
                        onSort(sort)
                    },
                    trailingIcon = {
                        if (sort == current) {
                            // With no content description, screen readers announce only the row's
                            // label.
                            Icon(Icons.Rounded.Check, contentDescription = null, tint = TxTheme.colors.primaryText)
                        }
                    },
                )
            }
        }
    }
}

/**
 * The when has no else branch, so a new OpenTradesSort value won't compile until it has a label
 * here.
 */
@androidx.annotation.StringRes
private fun sortLabel(sort: OpenTradesSort): Int = when (sort) {
    OpenTradesSort.OPEN_TIME -> R.string.trade_pro_sort_time
    OpenTradesSort.INSTRUMENT -> R.string.trade_pro_sort_symbol
    OpenTradesSort.PNL -> R.string.trade_pro_sort_profit
}

/** A signed amount with the currency suffix stripped. */
private fun plainSigned(amount: String, currency: String): String =
    TradeFormat.signedMoney(amount, currency).removeSuffix(" $currency").trim()
