/*
 * Renders the account summary block of the pro trade tab. It shows an optional headline profit,
 * then label and value rows for balance, credit, equity, margin, free margin and margin level, and
 * ends with a divider. Amounts come as strings from AccountSummaryDto and are formatted through
 * TradeFormat in the given currency. The hasPositions flag controls the position-dependent lines:
 * profit, margin and margin level appear only when it is true.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.AccountSummaryDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.pnlColor
import kotlin.text.toBigDecimalOrNull

@Composable
private fun AccountBlock(
    summary: AccountSummaryDto,
    currency: String,
    hasPositions: Boolean,
) {
    Column(
        modifier = Modifier
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (hasPositions) {
            // The same raw floatingPnl drives both the signed text and pnlColor, so the colour
            // always matches the sign shown.
            val profit = TradeFormat.signedMoney(summary.floatingPnl, currency)
            val profitLabel = stringResource(R.string.trade_pro_profit)
            Text(
                text = profit,
                style = TxType.numL.copy(
                    fontWeight = FontWeight.Bold,
                    fontSize = 22.sp,
                    lineHeight = 28.sp,
                ),
                color = pnlColor(summary.floatingPnl),
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = TxSpace.s2)
                    // Screen readers announce the label together with the amount.
                    .semantics {
                        contentDescription = "$profitLabel $profit"
                    },
            )
        }
        // Balance, equity and free margin rows are always emitted, in this fixed order around the
        // optional rows.
        LeaderRow(
            stringResource(R.string.trade_pro_balance),
            TradeFormat.money(summary.balance, currency),
        )
        // Hide the credit row when there's no credit.
        if ((summary.credit.toBigDecimalOrNull()?.signum() ?: 0) != 0) {
            // The row is shown only when credit parses to a nonzero number. For example, "0.00"
            // has signum 0 and is hidden, "-5" is shown, and a string that fails to parse falls
            // back to 0 and is hidden.
            LeaderRow(
                stringResource(R.string.trade_pro_credit),
                TradeFormat.money(summary.credit, currency),
            )
        }
        LeaderRow(
            stringResource(R.string.trade_pro_equity),
            TradeFormat.money(summary.equity, currency),
        )
        if (hasPositions) {
            LeaderRow(
                stringResource(R.string.trade_pro_margin),
                TradeFormat.money(summary.margin, currency),
            )
        }
        LeaderRow(
            stringResource(R.string.trade_pro_free_margin),
            TradeFormat.money(summary.freeMargin, currency),
        )
        if (hasPositions) {
            // Margin level goes through TradeFormat.percent, so it carries no currency, unlike
            // every other row.
            LeaderRow(
                stringResource(R.string.trade_pro_margin_level),
                TradeFormat.percent(summary.marginLevel),
            )
        }
    }
    // The divider sits outside the padded Column, so it is not inset by the gutter and is laid out
    // by the caller after the block.
    HorizontalDivider(color = TxTheme.colors.stroke1)
}
