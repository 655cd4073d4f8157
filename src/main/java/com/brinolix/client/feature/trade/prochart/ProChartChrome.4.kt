/*
 * Draws a translucent, rounded header for the pro chart. Its left column is one clickable target
 * for switching the symbol, and an optional info button beside it handles its own taps. The
 * timeframe text comes from ChartTimeframes.label and the account tag from AccountTag, and both
 * sit in the top row.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.AccountType
import com.brinolix.client.core.model.Timeframe
import com.brinolix.client.feature.trade.R

/**
 * Header row with the symbol, timeframe, optional account tag and description; tapping it switches
 * the symbol. An info button is shown when [onInfo] is given.
 */
@Composable
fun SymbolHeader(
    symbol: String,
    description: String?,
    timeframe: Timeframe,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    accountType: AccountType? = null,
    onInfo: (() -> Unit)? = null,
) {
    val c = TxTheme.colors
    // The symbol is passed as the format argument, so accessibility services announce a click
    // action that names the current symbol.
    val label = stringResource(R.string.trade_pro_chart_switch_symbol, symbol)
    // Clipping comes before the background, so the 70%-alpha fill follows the rounded corners;
    // reversing the order would paint square corners.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(TxRadius.s))
            .background(c.bg.copy(alpha = 0.7f)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only this column is clickable, so taps on the info button never count as a symbol
        // switch. Padding is applied after clickable, so the padded area is still part of the
        // touch target.
        Column(
            modifier = Modifier
                .clickable(onClickLabel = label, role = Role.Button, onClick = onClick)
                .padding(start = TxSpace.s2, top = TxSpace.s1, end = TxSpace.s1, bottom = TxSpace.s1),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = symbol,
                    style = TxType.titleS,
                    color = c.primary,
                    maxLines = 1,
                )
                // The arrow has a null contentDescription because the column's click label already
                // describes the action.
                Icon(
                    imageVector = Icons.Rounded.ArrowDropDown,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = c.primary,
                )
                Text(
                    text = ChartTimeframes.label(timeframe),
                    style = TxType.titleS,
                    color = c.textSecondary,
                    maxLines = 1,
                )
                // When accountType is null, its default, no tag is composed and the row ends at
                // the timeframe.
                accountType?.let {
                    AccountTag(it, Modifier.padding(start = TxSpace.s2))
                }
            }
            // A null description leaves out the second line entirely. A long one is capped at 200
            // dp and ellipsized on one line, which keeps the header width bounded.
            description?.let {
                Text(
                    text = it,
                    modifier = Modifier.widthIn(max = 200.dp),
                    style = TxType.bodyS,
                    color = c.textSecondary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Without onInfo, the row holds only the clickable column, so the header shrinks to the
        // symbol block.
        if (onInfo != null) {
            IconButton(onClick = onInfo) {
                Icon(
                    imageVector = Icons.Outlined.Info,
                    contentDescription = stringResource(R.string.trade_pro_instrument_info),
                    modifier = Modifier.size(TxSize.iconInline),
                    tint = c.textSecondary,
                )
            }
        }
    }
}
