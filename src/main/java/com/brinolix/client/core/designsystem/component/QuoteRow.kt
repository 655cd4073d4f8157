/*
 * Draws one row of a quote list: a tappable instrument row with logo, symbol and description, then
 * a fixed-width price area with SELL, change and BUY, and a divider underneath. QuoteRow reads
 * everything from one QuoteRowData and hands the change column to ChangeBlock. The data's
 * marketOpen flag drives three things together: the hourglass icon, the enabled state of both
 * price buttons, and whether ChangeBlock shows a percentage or a pending-orders hint.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.HourglassTop
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.designsystem.R
import com.brinolix.client.core.designsystem.format.PriceDirection
import com.brinolix.client.core.designsystem.format.PriceFormat
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

/** Ширина блока под цены (две кнопки + блок изменения). */
private val PRICE_AREA_WIDTH = 236.dp

/** Ширина блока изменения. */
private val CHANGE_BLOCK_WIDTH = 64.dp

/** Высота мини-графика. */
private val SPARKLINE_HEIGHT = 16.dp

/**
 * Строка котировки. Высота: [TxSize.quoteRow].
 *
 * Колонки: лого + название (symbol в одну строку, description обрезается
 * многоточием, hourglass — сразу справа от symbol) ─ SELL, изменение + спарклайн, BUY.
 */
@Composable
fun QuoteRow(
    data: QuoteRowData,
    onClick: () -> Unit,
    onSell: () -> Unit,
    onBuy: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    onMarketClosedInfo: (() -> Unit)? = null,
    tradeEnabled: Boolean = true,
) {
    // The caller's modifier goes on this outer column, so it covers both the row and the divider.
    Column(modifier = modifier) {
        // The click handler comes before the padding, so taps in the gutter also count. A null
        // onLongClick means the row has no long-press action.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(TxSize.quoteRow)
                .combinedClickable(onClick = onClick, onLongClick = onLongClick)
                .padding(horizontal = TxSpace.gutter),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            InstrumentLogo(symbol = data.symbol, logoUrl = data.logoUrl)

            // Weight 1 gives the name column whatever width is left after the logo and the fixed
            // 236 dp price area. On narrow screens this is the part that shrinks.
            Column(
                modifier = Modifier.weight(1f).padding(horizontal = TxSpace.s4),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The symbol is held to one line with no overflow setting, so a long symbol is
                    // clipped rather than ellipsized.
                    Text(
                        text = data.symbol,
                        color = TxTheme.colors.textPrimary,
                        style = TxType.titleS,
                        maxLines = 1,
                    )
                    // The icon is shown only for a closed market. It is clickable only when
                    // onMarketClosedInfo is given; otherwise it just displays.
                    if (!data.marketOpen) {
                        Icon(
                            imageVector = Icons.Rounded.HourglassTop,
                            contentDescription = stringResource(R.string.tx_market_closed),
                            tint = TxTheme.colors.warning,
                            modifier = Modifier
                                .padding(start = TxSpace.s2)
                                .size(TxSize.iconInline)
                                .then(if (onMarketClosedInfo != null) Modifier.clickable(onClick = onMarketClosedInfo) else Modifier),
                        )
                    }
                }
                // The description is the only text here that ends with an ellipsis when cut.
                Text(
                    text = data.description,
                    color = TxTheme.colors.textTertiary,
                    style = TxType.bodyS,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // The 236 dp is split as follows: the change block takes 64 dp, and two s2 gaps sit
            // between the three children. The two buttons share the rest equally through weight 1,
            // so each gets (236 − 64 − 2·s2) / 2 dp.
            Row(
                modifier = Modifier.width(PRICE_AREA_WIDTH),
                horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // SELL shows the bid and BUY shows the ask. Both get the data's marketOpen and get
                // tradeEnabled as their enabled flag.
                PriceButton(
                    side = TradeSide.SELL,
                    price = data.bid,
                    digits = data.digits,
                    onClick = onSell,
                    modifier = Modifier.weight(1f),
                    marketOpen = data.marketOpen,
                    enabled = tradeEnabled,
                )
                // The change block sits between the buttons, so the buttons stay symmetric around
                // it.
                ChangeBlock(data)
                PriceButton(
                    side = TradeSide.BUY,
                    price = data.ask,
                    digits = data.digits,
                    onClick = onBuy,
                    modifier = Modifier.weight(1f),
                    marketOpen = data.marketOpen,
                    enabled = tradeEnabled,
                )
            }
        }
        // The divider is outside the fixed-height row, so it adds to the total height and is not
        // part of the click area. Its start inset matches the row gutter.
        HorizontalDivider(
            modifier = Modifier.padding(start = TxSpace.gutter),
            color = TxTheme.colors.stroke1,
        )
    }
}

/** Изменение цены (цвет по направлению) + мини-спарклайн. Закрытый рынок → подсказка о pending-ордерах. */
@Composable
private fun ChangeBlock(data: QuoteRowData) {
    Column(
        modifier = Modifier.width(CHANGE_BLOCK_WIDTH),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // For a closed market, up to two lines of hint text replace both the percentage and the
        // sparkline.
        if (!data.marketOpen) {
            Text(
                text = stringResource(R.string.tx_only_pending_orders),
                color = TxTheme.colors.textTertiary,
                style = TxType.bodyS,
                textAlign = TextAlign.Center,
                maxLines = 2,
            )
        } else {
            // One colour is picked from the direction of changePercent and used for both the text
            // and the sparkline. A FLAT direction falls back to the secondary text colour.
            val direction = PriceDirection.of(data.changePercent)
            val color = when (direction) {
                PriceDirection.UP -> TxTheme.direction.up
                PriceDirection.DOWN -> TxTheme.direction.down
                PriceDirection.FLAT -> TxTheme.colors.textSecondary
            }
            Text(
                text = PriceFormat.changePercent(data.changePercent),
                color = color,
                style = TxType.numS,
                maxLines = 1,
            )
            // An empty or single-point list skips the sparkline, so only the percentage is shown.
            if (data.sparkline.size > 1) {
                Sparkline(
                    points = data.sparkline,
                    color = color,
                    modifier = Modifier
                        .padding(top = TxSpace.s1)
                        .width(CHANGE_BLOCK_WIDTH)
                        .height(SPARKLINE_HEIGHT),
                )
            }
        }
    }
}
