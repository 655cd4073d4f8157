/*
 * Provides the referral invite screen's display helpers. One maps each commission lifecycle state
 * to a label resource and a chip tone. The other lays out one payout as a two-column list row: the
 * reference and a count/date line on the left, and the formatted amount with a status chip on the
 * right. All text and colours come from resources and the design-system theme.
 */
package com.brinolix.client.feature.referrals.invite

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource

import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.StatusTone
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.ReferralCommissionStatus
import com.brinolix.client.core.model.ReferralPayoutDto
import com.brinolix.client.feature.referrals.R
import com.brinolix.client.feature.referrals.ui.ReferralFormat

/** Plain-language label + tone for each commission-row lifecycle state. */
private fun commissionStatus(status: ReferralCommissionStatus): Pair<Int, StatusTone> =
    when (status) {
        // Accrued commissions read as pending with an info tone; only RELEASED gets the
        // "available" label and the success tone.
        ReferralCommissionStatus.ACCRUED -> R.string.referrals_commission_pending to StatusTone.INFO
        ReferralCommissionStatus.HELD -> R.string.referrals_on_hold to StatusTone.WARNING
        ReferralCommissionStatus.RELEASED -> R.string.referrals_commission_available to StatusTone.SUCCESS
        ReferralCommissionStatus.PAID -> R.string.referrals_commission_paid to StatusTone.NEUTRAL
        // Because this `when` is an exhaustive expression over the enum, adding a status fails
        // compilation until it is given a label and tone here.
        ReferralCommissionStatus.REJECTED -> R.string.referrals_commission_rejected to StatusTone.DANGER
    }

@Composable
fun PayoutRow(payout: ReferralPayoutDto) {
    val colors = TxTheme.colors
    ListRow {
        Row(verticalAlignment = Alignment.Top) {
            // The weight lets this column take all leftover width, so the amount column keeps its
            // natural width at the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = payout.reference, color = colors.textPrimary, style = TxType.titleS)
                // commissionCount is passed twice: first to pick the plural form (1 selects "one",
                // 3 selects "other"), then as the first format argument, with the formatted date
                // as the second.
                Text(
                    text = pluralStringResource(
                        R.plurals.referrals_payout_meta,
                        payout.commissionCount,
                        payout.commissionCount,
                        ReferralFormat.dateTime(payout.createdAt),
                    ),
                    color = colors.textTertiary,
                    style = TxType.bodyS,
                )
            }
            // End alignment right-aligns the amount and the chip beneath it.
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    text = ReferralFormat.money(payout.amount, payout.currency),
                    color = colors.textPrimary,
                    style = TxType.numM,
                )
                // The chip text and SUCCESS tone are fixed and do not depend on any payout field.
                StatusChip(
                    text = stringResource(R.string.referrals_payout_to_wallet),
                    tone = StatusTone.SUCCESS,
                    modifier = Modifier.padding(top = TxSpace.s2),
                )
            }
        }
    }
}
