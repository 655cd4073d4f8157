/*
 * Builds the best-and-worst trade row for the performance screen from the summary in a
 * PerformanceDto. Each card gets the same currency and the day callback, so a tap on either card
 * reports a LocalDate through onDay.
 */
package com.brinolix.client.feature.trade.performance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.model.PerformanceDto
import com.brinolix.client.feature.trade.R
import java.time.LocalDate

// Largest win and largest loss side by side; shows nothing when neither exists.
@Composable
private fun BestWorst(data: PerformanceDto, onDay: (LocalDate) -> Unit) {
    val best = data.summary.largestWin
    val worst = data.summary.largestLoss
    // The early return comes before the Spacer, so no gap is left when both values are missing.
    if (best == null && worst == null) return
    Spacer(Modifier.height(TxSpace.S6))
    // IntrinsicSize.Min paired with fillMaxHeight on each card gives both cards the height of the
    // taller one.
    Row(
        modifier = Modifier.height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.S3),
        verticalAlignment = Alignment.Top,
    ) {
        // best may still be null here when only a loss exists.
        TradeCard(
            stringResource(R.string.trade_performance_best_trade),
            best,
            data.currency,
            onDay,
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
        )
        // Equal weights split the width in half, less the S3 gap.
        TradeCard(
            stringResource(R.string.trade_performance_worst_trade),
            worst,
            data.currency,
            onDay,
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
        )
    }
}
