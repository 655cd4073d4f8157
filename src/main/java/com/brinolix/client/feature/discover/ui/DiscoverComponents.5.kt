/*
 * Renders a horizontal bar that splits a buy percentage against its sell complement, with a
 * percentage caption under each side. The input is clamped to 0..100 and turned into a 0..1 share.
 * That share sets the widths of the coloured segments in one Row, and the same clamped value feeds
 * the captions in a second Row. Colours, radius, spacing and text styles all come from the Tx
 * design-system objects.
 */
package com.brinolix.client.feature.discover.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.discover.R
import kotlin.ranges.coerceIn

// Sentiment bar: draws a buy and sell split and the labels beneath it.
@Composable
fun SentimentBar(buyPercent: Double, modifier: Modifier = Modifier) {
    // Clamping stops out-of-range input from producing negative or over-full weights, so 130.0
    // becomes 100.0 and draws a solid buy bar.
    val buy = buyPercent.coerceIn(0.0, 100.0)
    // For example, 62.5 becomes 0.625, so the buy segment gets weight 0.625 and the sell segment
    // gets 0.375 of the width.
    val buyShare = (buy / 100.0).toFloat()
    Column(modifier = modifier.fillMaxWidth()) {
        // Clipping the whole row rounds the outer ends of the bar whether one segment or both are
        // drawn.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .clip(RoundedCornerShape(TxRadius.pill)),
        ) {
            // Weights must be positive, so an empty segment is left out for pure buy/sell
            if (buyShare > 0f) {
                // fillMaxSize makes each segment fill its weighted slot across the full 4dp
                // height.
                Box(Modifier.weight(buyShare).fillMaxSize().background(TxTheme.direction.buyFill))
            }
            if (buyShare < 1f) {
                Box(Modifier.weight(1f - buyShare).fillMaxSize().background(TxTheme.direction.sellFill))
            }
        }
        // Caption below: buy percentage on start, sell percentage on end
        Row(modifier = Modifier.fillMaxWidth().padding(top = TxSpace.s1)) {
            // Weight 1f takes all the free space, which pushes the sell caption to the end of the
            // row.
            Text(
                text = stringResource(R.string.discover_sentiment_buy, buy.toInt()),
                style = TxType.labelS,
                color = TxTheme.colors.buyText,
                modifier = Modifier.weight(1f),
            )
            // Sell is taken from the truncated buy value, so the two captions always add up to
            // 100; for 62.9 they show 62 and 38.
            Text(
                text = stringResource(R.string.discover_sentiment_sell, 100 - buy.toInt()),
                style = TxType.labelS,
                color = TxTheme.colors.sellText,
            )
        }
    }
}
