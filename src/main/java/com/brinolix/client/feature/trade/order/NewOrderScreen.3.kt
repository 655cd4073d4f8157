/*
 * Lets the user choose a NewOrderType through a collapsed row that expands into a menu. Tapping
 * the row sets a saved open flag, which expands the menu. The menu lists every NewOrderType entry
 * in declaration order. Picking one closes the menu and reports it through onType, so the caller
 * owns the selection and passes it back as type.
 */
package com.brinolix.client.feature.trade.order

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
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
import androidx.compose.ui.text.style.TextAlign
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.NewOrderType

// Dropdown row that shows the current order type and opens a menu to change it.
@Composable
private fun TypeSelector(
    type: NewOrderType,
    onType: (NewOrderType) -> Unit,
) {
    // rememberSaveable keeps the flag across configuration changes, so a menu left open after
    // rotation stays open.
    var open by rememberSaveable { mutableStateOf(false) }
    // This is resolved here because stringResource is composable and cannot be called inside the
    // semantics block below.
    val description = stringResource(R.string.trade_no_order_type)
    // The Box anchors DropdownMenu, so the menu drops from this row's position rather than
    // elsewhere on screen.
    Box(modifier = Modifier.fillMaxWidth().padding(top = TxSpace.S3), contentAlignment = Alignment.TopStart) {
        // The whole column, divider included, is one tap target; Role.DropdownList lets
        // accessibility services announce it as a dropdown.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(role = Role.DropdownList) { open = true }
                    .semantics { contentDescription = description },
        ) {
            // The row never shrinks below the minimum touch target height, even when the label
            // text is small.
            Row(
                modifier = Modifier.fillMaxWidth().heightIn(min = TxSize.minTouchTarget),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) takes the width left beside the icon, so the label is centred in that
                // space, not across the full row.
                Text(
                    text = typeLabel(type),
                    style = TxType.titleS,
                    color = TxTheme.colors.textPrimary,
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                )
                // The icon is decorative; the column's semantics already describe the control.
                Icon(
                    imageVector = Icons.Rounded.ArrowDropDown,
                    contentDescription = null,
                    tint = TxTheme.colors.textSecondary,
                )
            }
            HorizontalDivider(color = TxTheme.colors.stroke2)
        }
        // Tapping outside the menu or pressing back clears open without calling onType.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Re-picking the current type still calls onType.
            NewOrderType.entries.forEach { item ->
                DropdownMenuItem(
                    text = { Text(typeLabel(item), style = TxType.bodyM) },
                    onClick = {
                        open = false
                        onType(item)
                    },
                    contentPadding = PaddingValues(horizontal = TxSpace.S4),
                )
            }
        }
    }
}
