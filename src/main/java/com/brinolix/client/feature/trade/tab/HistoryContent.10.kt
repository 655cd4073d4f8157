/*
 * Renders one Compose row pairing a trade's symbol, formatted through a string resource, with its
 * side and volume text, tinted by the order side.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.feature.trade.R

// Single line that shows a trade's symbol, side and volume.
@Composable
private fun SymbolLine(symbol: String, sideText: String, side: OrderSide, volume: String) {
    // Vertical centering keeps the titleS symbol and the smaller labelM text aligned, and
    // TxSpace.s2 is the only gap between them.
    Row(
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.trade_pro_symbol_comma, symbol),
            color = TxTheme.colors.textPrimary,
            style = TxType.titleS,
        )
        // The side enum only picks the color, with BUY in the up color and every other side in the
        // down color; the shown words come from sideText.
        Text(
            text = stringResource(R.string.trade_hist_side_volume, sideText, volume),
            color = if (side == OrderSide.BUY) TxTheme.direction.up else TxTheme.direction.down,
            style = TxType.labelM,
        )
    }
}
