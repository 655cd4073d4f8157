/*
 * Provides a dropdown picker for the order type. The button shows the current type's label and
 * opens a menu listing every NewOrderType. Picking an option closes the menu and passes that
 * option to onType. The selected type is owned by the caller, so only the menu's open or closed
 * state is local. Labels come from typeLabel, which falls back to a fixed string when a type has
 * no side.
 */
package com.brinolix.client.feature.trade.order

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxColors
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.NewOrderType
import com.brinolix.client.feature.trade.ui.orderTypeLabel

/**
 * The displayed type changes only when the caller passes the picked value back in as type.
 */
@Composable
private fun TypeSelector(
    type: NewOrderType,
    onType: (NewOrderType) -> Unit,
) {
    // Because this uses remember rather than rememberSaveable, the open flag survives
    // recomposition but resets on configuration change.
    var open by remember { mutableStateOf(false) }
    // The Box anchors the DropdownMenu to the button's position.
    Box {
        OutlinedButton(
            onClick = { open = true },
            shape = RoundedCornerShape(12.dp),
        ) {
            Text(
                text = typeLabel(type),
                color = TxColors.ForegroundNeutral,
                style = TxType.bodyL,
            )
            // The icon has no accessibility label, so the Text carries the meaning.
            Icon(
                painter = painterResource(R.drawable.trade_assets_ic_dropdown),
                contentDescription = null,
                tint = TxColors.ForegroundNeutral,
            )
        }
        // Dismissing the menu from outside only closes it and never calls onType.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Options appear in enum declaration order, and the current type is shown in semibold.
            NewOrderType.entries.forEach { option ->
                DropdownMenuItem(
                    text = {
                        Text(
                            text = typeLabel(option),
                            style = TxType.bodyL,
                            fontWeight = if (option == type) FontWeight.SemiBold else FontWeight.Normal,
                        )
                    },
                    onClick = {
                        open = false
                        onType(option)
                    },
                )
            }
        }
    }
}

// Types without a side have no market execution.
@Composable
private fun typeLabel(type: NewOrderType): String =
    type.side?.let { orderTypeLabel(it, type.apiType) }
        ?: stringResource(R.string.trade_no_market_execution)
