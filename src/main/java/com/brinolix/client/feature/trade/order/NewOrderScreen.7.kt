/*
 * Shows the current bid and ask prices side by side on the new-order screen, each tinted by how it
 * moved since the previous tick. BidAsk reads the quote and tick history from NewOrderUiState and
 * calls directionOf once per side, which maps the change to theme colours. Nothing is drawn until
 * a quote exists.
 */
package com.brinolix.client.feature.trade.order

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.tab.ProQuotePrice

// Bid and ask display of the order screen, with the colour chosen for each
// price from its direction of change.
@Composable
private fun BidAsk(state: NewOrderUiState) {
    // With no quote the composable emits nothing, so the whole row is absent rather than empty.
    val q = state.quote ?: return
    // The second-to-last tick serves as the previous price; with fewer than two ticks, e.g. size 1
    // giving index -1, getOrNull returns null and both sides fall back to the primary colour.
    val prev = state.ticks.getOrNull(state.ticks.size - 2)
    // direction colour per side, compared with the previous tick
    val bidColor = directionOf(prev?.bid, q.bid)
    val askColor = directionOf(prev?.ask, q.ask)
    // Price style: numL at 22sp with a 40sp line height.
    val priceStyle = TxType.numL.copy(fontSize = 22.sp, lineHeight = 40.sp)
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = TxSpace.S4),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.S5, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Top,
    ) {
        // Equal weights split the row evenly, keeping bid and ask columns symmetric around the
        // centre.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The bid sits above the sell label and the ask above buy, the side that trades at
            // each price.
            ProQuotePrice(q.bid, q.digits, bidColor, style = priceStyle)
            Text(stringResource(R.string.trade_side_sell), color = TxTheme.colors.textTertiary, style = TxType.labelS)
        }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            ProQuotePrice(q.ask, q.digits, askColor, style = priceStyle)
            Text(stringResource(R.string.trade_side_buy), color = TxTheme.colors.textTertiary, style = TxType.labelS)
        }
    }
}

// Primary text colour when there is no earlier price or it is unchanged,
// otherwise the up or down direction colour.
@Composable
private fun directionOf(before: Double?, now: Double): Color = when {
    // Compares exactly, so any change counts: before 1.1000 and now 1.1002 gives up, the reverse
    // gives down.
    before == null || before == now -> TxTheme.colors.textPrimary
    now > before -> TxTheme.direction.up
    else -> TxTheme.direction.down
}
