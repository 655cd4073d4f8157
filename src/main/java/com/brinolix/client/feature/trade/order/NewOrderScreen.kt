/*
 * Draws the top bar of the new-order screen: a back button, a tappable symbol area showing the
 * current symbol and an optional description, and an info button. Header only reads
 * NewOrderUiState and passes each tap to one of the three callbacks, so it holds no state of its
 * own.
 */
package com.brinolix.client.feature.trade.order

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R

@Composable
private fun Header(
    state: NewOrderUiState,
    onBack: () -> Unit,
    onSymbols: () -> Unit,
    onInfo: () -> Unit,
) = with(TxTheme.colors) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .height(TxSize.appBar)
            .padding(horizontal = TxSpace.s2),
    ) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Rounded.ArrowBack, stringResource(R.string.trade_back), tint = textPrimary)
        }
        // The label is read here because stringResource is composable and cannot be called inside
        // the non-composable semantics lambda further down.
        val changeSymbol = stringResource(R.string.trade_no_change_symbol)
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier
                .weight(1f)
                .heightIn(min = TxSize.minTouchTarget)
                .clickable(role = Role.Button, onClick = onSymbols)
                .semantics { contentDescription = changeSymbol },
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                modifier = Modifier.weight(1f, fill = false),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = state.symbol,
                    style = TxType.titleM,
                    color = textPrimary,
                )
                // The description line appears only when both detail and its description are
                // non-null; a single ellipsized line keeps it inside the bar's fixed height.
                state.detail?.description?.let {
                    Text(
                        text = it,
                        style = TxType.bodyS,
                        color = textTertiary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The arrow has a null description because the clickable row around it already carries
            // the changeSymbol label.
            Icon(Icons.Rounded.ArrowDropDown, null, tint = textSecondary)
        }
        IconButton(onClick = onInfo) {
            Icon(
                Icons.Outlined.Info,
                stringResource(R.string.trade_pro_instrument_info),
                tint = textSecondary,
            )
        }
    }
}
