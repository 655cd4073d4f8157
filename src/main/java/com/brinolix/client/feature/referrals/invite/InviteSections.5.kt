/*
 * Renders the referral earnings card: a title, the available balance with its currency, six
 * secondary figures in two weighted rows, a move-to-wallet button and a payout hint. All values
 * are read from the passed ReferralSummaryDto and PayoutAvailability. The only action,
 * onMoveToWallet, goes straight to the button, so the caller decides what moving does. The
 * availability value chooses the hint text and also decides whether the button is drawn and
 * enabled.
 */
package com.brinolix.client.feature.referrals.invite

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.ReferralSummaryDto
import com.brinolix.client.feature.referrals.R
import com.brinolix.client.feature.referrals.ui.ReferralFormat

/**
 * A null availability is handled like Unavailable: the button is drawn but disabled, and the
 * unavailable hint is shown.
 */
@Composable
internal fun EarningsCard(
    summary: ReferralSummaryDto,
    availability: PayoutAvailability?,
    onMoveToWallet: () -> Unit,
) {
    val colors = TxTheme.colors
    val earnings = summary.earnings
    val currency = earnings.currency
    // Formatted once because three of the hint strings take the minimum payout as an argument,
    // always in the earnings currency.
    val minimum = ReferralFormat.money(summary.minPayout, currency)
    SectionCard {
        Text(stringResource(R.string.referrals_earnings_title), style = TxType.titleM, color = colors.textPrimary)

        Text(
            stringResource(R.string.referrals_available),
            Modifier.padding(top = TxSpace.s4),
            style = TxType.labelS,
            color = colors.textTertiary,
        )
        // Only this headline and the payout strings go through money with the currency; the six
        // figures below use amount, which gets no currency argument.
        Text(
            ReferralFormat.money(earnings.available, currency),
            style = TxType.numXL,
            color = colors.textPrimary,
        )

        // Two rows of three figures each.
        Row(verticalAlignment = Alignment.Top, modifier = Modifier.padding(top = TxSpace.s4)) {
            // Every Figure in both rows gets the same 1f weight, so the three share the row width
            // equally and the two rows' columns line up.
            Figure(
                stringResource(R.string.referrals_pending),
                ReferralFormat.amount(earnings.pending),
                Modifier.weight(1f),
            )
            Figure(
                stringResource(R.string.referrals_held),
                ReferralFormat.amount(earnings.held),
                Modifier.weight(1f),
            )
            Figure(
                stringResource(R.string.referrals_paid),
                ReferralFormat.amount(earnings.paid),
                Modifier.weight(1f),
            )
        }
        Row(verticalAlignment = Alignment.Top, modifier = Modifier.padding(top = TxSpace.s3)) {
            Figure(
                stringResource(R.string.referrals_today),
                ReferralFormat.amount(earnings.today),
                Modifier.weight(1f),
            )
            Figure(
                stringResource(R.string.referrals_this_month),
                ReferralFormat.amount(earnings.thisMonth),
                Modifier.weight(1f),
            )
            Figure(
                stringResource(R.string.referrals_total),
                ReferralFormat.amount(earnings.total),
                Modifier.weight(1f),
            )
        }

        // This when is an expression with no else branch, so it must cover every
        // PayoutAvailability case plus null, and a new case will not compile until it gets a hint.
        // For BelowMinimum the hint gets both the shortfall and the minimum, both formatted in the
        // earnings currency.
        val hint = when (availability) {
            is PayoutAvailability.Ready -> stringResource(R.string.referrals_payout_hint_ready, minimum)
            PayoutAvailability.NothingAvailable -> stringResource(R.string.referrals_payout_hint_nothing, minimum)
            is PayoutAvailability.BelowMinimum -> stringResource(
                R.string.referrals_payout_hint_below,
                ReferralFormat.money(availability.missing, currency),
                minimum,
            )
            // This is the only hint without the minimum, and it matches the one state where no
            // button is drawn.
            PayoutAvailability.PaidByStaff -> stringResource(R.string.referrals_payout_hint_partner)
            PayoutAvailability.Unavailable, null -> stringResource(R.string.referrals_payout_hint_unavailable)
        }
        // The button is hidden when payouts are made by staff, and enabled only when ready.
        val canMove = availability is PayoutAvailability.Ready
        // Every state except PaidByStaff, including null and Unavailable, still draws the button.
        if (availability != PayoutAvailability.PaidByStaff) {
            TxButton(
                text = stringResource(R.string.referrals_move_to_wallet),
                onClick = onMoveToWallet,
                modifier = Modifier.fillMaxWidth().padding(top = TxSpace.s5),
                enabled = canMove,
            )
        }
        // The hint is shown even when the button is hidden, so the staff-paid case still gets an
        // explanation.
        Text(
            hint,
            Modifier.padding(top = TxSpace.s3),
            style = TxType.bodyS,
            color = colors.textTertiary,
        )
    }
}
