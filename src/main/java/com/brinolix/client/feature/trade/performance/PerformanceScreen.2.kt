/*
 * Renders an account picker for the performance view. It shows a pill-shaped row with the current
 * account's label, and tapping the row opens a dropdown of every account in the state. Whether the
 * menu is open is kept locally in the composable. Picking an entry closes the menu and passes the
 * chosen id to onSelect, so the caller must update the state for the new label and check mark to
 * appear.
 */
package com.brinolix.client.feature.trade.performance

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R

// Clickable account label that opens a dropdown listing the trading accounts.
@Composable
private fun AccountSelector(
    state: PerformanceUiState,
    onSelect: (String) -> Unit,
) {
    // With no current account the function returns before composing anything, so neither the row
    // nor the menu is shown.
    val account = state.account ?: return
    // remember keeps this open flag only across recompositions of this call site.
    var selectorOpen by remember { mutableStateOf(false) }
    // The hint is resolved here because stringResource is composable and cannot be called inside
    // the non-composable click handler.
    val chooseHint = stringResource(R.string.trade_performance_choose_account)
    // Switching is only possible when there is more than one account.
    val canSwitch = state.accounts.size > 1
    // The Box gives the DropdownMenu an anchor, so the menu opens at the row's position.
    Box {
        Row(
            modifier =
                Modifier
                    .clip(
                        RoundedCornerShape(
                            TxRadius.pill,
                        ),
                    ).background(
                        TxTheme.colors.surface2,
                    ).clickable(
                        enabled = canSwitch,
                        role = Role.Button,
                        onClickLabel = chooseHint,
                    ) { selectorOpen = true }
                    .heightIn(min = 40.dp)
                    .padding(start = TxSpace.s5, end = TxSpace.s3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The row shows accountLabel of the current account, while menu entries use
            // accountLabel of each option.
            Text(accountLabel(account), style = TxType.labelM, color = TxTheme.colors.textPrimary)
            // The arrow appears only when the row is clickable, so a single account shows no
            // switching cue.
            if (canSwitch) {
                Icon(
                    Icons.Rounded.ArrowDropDown,
                    contentDescription = null,
                    tint = TxTheme.colors.textSecondary,
                )
            }
        }
        DropdownMenu(
            expanded = selectorOpen,
            onDismissRequest = { selectorOpen = false },
        ) {
            // The check mark compares each option's id with state.accountId, not with the current
            // account's id. If nothing matches, no entry is marked.
            state.accounts.forEach { option ->
                val selected = option.id == state.accountId
                val selectedText = stringResource(R.string.trade_performance_selected)
                // The menu is closed before onSelect runs, so it closes whatever the callback
                // does.
                DropdownMenuItem(
                    text = { Text(accountLabel(option), style = TxType.bodyM) },
                    onClick = {
                        selectorOpen = false
                        onSelect(option.id)
                    },
                    trailingIcon =
                        if (selected) {
                            {
                                Icon(
                                    Icons.Rounded.Check,
                                    contentDescription = selectedText,
                                    tint = TxTheme.colors.primary,
                                )
                            }
                        } else {
                            // Unselected entries get no trailing icon.
                            null
                        },
                )
            }
        }
    }
}
