/*
 * Builds two kinds of list rows for the discover screen. Both hand layout, logo and click handling
 * to InstrumentRow and fill only its leading and trailing slots. The nullable instrument supplies
 * only the logo URL, so a missing instrument passes a null logo URL and the row still renders.
 * Mover rows show a price and a colored change, while most-traded rows show a rank, a trade count
 * and a sentiment bar. Colors and text styles are read from TxTheme and TxType during composition.
 */
package com.brinolix.client.feature.discover.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.format.PriceDirection
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.core.model.MostTradedDto
import com.brinolix.client.core.model.MoverDto
import com.brinolix.client.feature.discover.R

/**
 * Price and change are both formatted with mover.digits, so the two numbers show the same decimal
 * precision.
 */
@Composable
fun MoverRow(
    mover: MoverDto,
    instrument: InstrumentListItemDto?,
    onClick: () -> Unit,
) {
    val colors = TxTheme.colors
    // The color follows the direction derived from changePercent alone, not from the absolute
    // change, and a flat move uses the secondary text color instead of a direction color.
    val direction = PriceDirection.of(mover.changePercent)
    val changeColor = when (direction) {
        PriceDirection.UP -> TxTheme.direction.up
        PriceDirection.DOWN -> TxTheme.direction.down
        PriceDirection.FLAT -> colors.textSecondary
    }
    InstrumentRow(
        symbol = mover.symbol,
        displayName = mover.displayName,
        logoUrl = instrument?.logoUrl,
        onClick = onClick,
        trailing = {
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    text = DiscoverFormat.price(mover.price, mover.digits),
                    color = colors.textPrimary,
                    style = TxType.numM,
                )
                Text(
                    text = DiscoverFormat.change(mover.change, mover.changePercent, mover.digits),
                    color = changeColor,
                    style = TxType.numS,
                )
            }
        },
    )
}

/**
 * Both slot widths are fixed, 24dp for the rank and 120dp for the trailing column, so these
 * columns line up from row to row.
 */
@Composable
fun MostTradedRow(
    item: MostTradedDto,
    instrument: InstrumentListItemDto?,
    onClick: () -> Unit,
) {
    val colors = TxTheme.colors
    InstrumentRow(
        symbol = item.symbol,
        displayName = item.displayName,
        logoUrl = instrument?.logoUrl,
        onClick = onClick,
        leading = {
            Text(
                text = item.rank.toString(),
                color = colors.textTertiary,
                style = TxType.numS,
                modifier = Modifier.width(24.dp),
            )
        },
        trailing = {
            Column(horizontalAlignment = Alignment.End, modifier = Modifier.width(120.dp)) {
                // The count is passed twice: first as the quantity that picks the plural form,
                // then as the format argument shown in the text.
                Text(
                    text = pluralStringResource(R.plurals.discover_trades, item.tradesCount.toInt(), item.tradesCount.toInt()),
                    color = colors.textSecondary,
                    style = TxType.bodyS,
                )
                // The buy percentage is passed through unchanged, and the top padding separates
                // the bar from the trade-count text above it.
                SentimentBar(
                    buyPercent = item.buyPercent,
                    modifier = Modifier.padding(top = TxSpace.s2),
                )
            }
        },
    )
}
