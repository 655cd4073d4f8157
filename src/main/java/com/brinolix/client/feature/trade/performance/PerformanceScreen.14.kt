/*
 * Renders the detail sheet for one day of trading performance from a PerformanceDaySheet state,
 * inside a TxBottomSheet titled with the formatted date. Exactly one body is chosen in fixed
 * priority: loading, then error, then data. The retry and dismiss callbacks pass straight through
 * to the error block and the sheet. Profit amounts use the day's single currency and take their
 * colour from pnlColor, both in the summary line and in each trade row.
 */
package com.brinolix.client.feature.trade.performance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.ErrorBlock
import com.brinolix.client.feature.trade.ui.LoadingBlock
import com.brinolix.client.feature.trade.ui.pnlColor
import com.brinolix.client.feature.trade.ui.tradeErrorText

// Day-detail bottom sheet: shows the day's summary, a truncation note, and the list of
// that day's trades, or a loading or error state.

@Composable
private fun DaySheet(
    sheet: PerformanceDaySheet,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
) {
    TxBottomSheet(onDismiss = onDismiss, title = TradeFormat.date(sheet.date)) {
        // Copying these properties into locals lets the null checks in the when below smart-cast
        // them, so error and data can be used as non-null values inside their branches.
        val data = sheet.data
        val error = sheet.error
        // The branch order sets priority: loading hides any error or data that is still set, and
        // an error hides data. If loading is false and both error and data are null, the sheet
        // body stays empty.
        when {
            sheet.loading -> LoadingBlock()
            error != null -> ErrorBlock(tradeErrorText(error), onRetry)
            data != null -> {
                val trades = data.trades
                // The colour depends only on the sign-dependent styling of the day's net profit,
                // and the summary line below uses it.
                val summaryColor = pnlColor(data.summary.netProfit)
                // The trade count is passed twice: first to pick the plural form, then as the
                // value formatted into it. For example, 1 selects the singular form and 3 the
                // plural form in English. That phrase and the signed net profit then fill the two
                // arguments of the summary string.
                Text(
                    text = stringResource(
                        R.string.trade_performance_day_summary,
                        pluralStringResource(
                            R.plurals.trade_performance_trades_count,
                            data.summary.trades,
                            data.summary.trades,
                        ),
                        TradeFormat.signedMoney(data.summary.netProfit, data.currency),
                    ),
                    style = TxType.titleS,
                    color = summaryColor,
                    modifier = Modifier.padding(bottom = TxSpace.s3),
                )
                // When the flag is set, a note appears above the list. The list still shows only
                // the entries present in data.trades.
                if (data.truncated) {
                    Text(
                        text = stringResource(R.string.trade_performance_day_truncated),
                        style = TxType.bodyS,
                        color = TxTheme.colors.textTertiary,
                    )
                }
                // Height-capped list that scrolls on its own when the day has many trades.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 480.dp),
                    content = {
                        items(trades, key = { it.positionId }) { trade ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = TxSpace.s3),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // Weight 1f gives the name and time column all leftover row width,
                                // so the profit amount on the right keeps its natural width and is
                                // not squeezed.
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(
                                        text = TradeFormat.assetName(trade.assetCode),
                                        style = TxType.bodyM,
                                        color = TxTheme.colors.textPrimary,
                                    )
                                    // The second line under the asset name is the trade's closing
                                    // timestamp.
                                    Text(
                                        text = TradeFormat.dateTime(trade.closedAt),
                                        style = TxType.labelS,
                                        color = TxTheme.colors.textSecondary,
                                    )
                                }
                                // Each row formats its profit in the day-level data.currency
                                // rather than in a per-trade currency, and colours it by that
                                // trade's own sign.
                                Text(
                                    text = TradeFormat.signedMoney(
                                        trade.netProfit,
                                        data.currency,
                                    ),
                                    style = TxType.numM,
                                    color = pnlColor(trade.netProfit),
                                )
                            }
                        }
                    },
                )
                // Bottom spacing below the list.
                Spacer(Modifier.height(TxSpace.s5))
            }
        }
    }
}
