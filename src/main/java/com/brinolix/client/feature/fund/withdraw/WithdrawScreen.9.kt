/*
 * Shows the finished state of a withdrawal, built entirely from the result inside WithdrawUiState.
 * Amount and currency become formatted text, the reference goes to a copyable row, and the tracker
 * steps and SLA due time go to a timeline along with a single current time. Copy events go back to
 * the caller through onCopied. The composable keeps no state of its own.
 */
package com.brinolix.client.feature.fund.withdraw

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.TaskAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.fund.R
import com.brinolix.client.feature.fund.ui.FundCard
import com.brinolix.client.feature.fund.ui.FundFormat
import com.brinolix.client.feature.fund.ui.ReferenceRow
import com.brinolix.client.feature.fund.ui.TrackerTimeline
import com.brinolix.client.feature.fund.ui.rememberNow

// Result step of the withdrawal flow: a success mark, the amount and reference,
// the tracker timeline and a closing notice. Draws nothing while the state has no result.
@Composable
private fun ResultStep(
    state: WithdrawUiState,
    onCopied: () -> Unit,
) {
    // Returning here leaves the composable before it emits anything, so nothing is drawn until a
    // result exists, and every later line can read result without null checks.
    val result = state.result ?: return
    val colors = TxTheme.colors
    // This one time value is handed to TrackerTimeline as its reference point for comparing
    // against slaDueAt.
    val now = rememberNow()
    Column(
        modifier = Modifier.padding(horizontal = TxSpace.gutter),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s5),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null contentDescription leaves the icon out of accessibility output; the title text
        // below carries its meaning.
        Icon(
            imageVector = Icons.Rounded.TaskAlt,
            contentDescription = null,
            modifier = Modifier.size(64.dp),
            tint = colors.success,
        )
        Text(
            text = stringResource(R.string.fund_withdraw_done_title),
            color = colors.textPrimary,
            style = TxType.headline,
        )
        // FundFormat.money combines the amount with its currency, and the result fills the
        // argument slot of the message string.
        Text(
            text = stringResource(
                R.string.fund_withdraw_done_message,
                FundFormat.money(result.amount, result.currency),
            ),
            color = colors.textSecondary,
            style = TxType.bodyM,
        )
        FundCard {
            ReferenceRow(
                label = stringResource(R.string.fund_reference),
                reference = result.reference,
                onCopied = onCopied,
            )
            // finished is fixed to false, so the timeline is always drawn as still in progress on
            // this step.
            TrackerTimeline(
                steps = result.steps,
                slaDueAt = result.slaDueAt,
                finished = false,
                now = now,
                modifier = Modifier.padding(top = TxSpace.s4),
            )
        }
        // The bottom padding equals the minimum touch-target size, which leaves that much space
        // below the last line.
        Text(
            text = stringResource(R.string.fund_withdraw_notify),
            modifier = Modifier.padding(bottom = TxSize.minTouchTarget),
            color = colors.textTertiary,
            style = TxType.bodyS,
        )
    }
}
