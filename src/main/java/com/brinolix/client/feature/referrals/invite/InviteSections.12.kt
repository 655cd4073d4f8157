/*
 * Renders one referral commission as a Compose list row. The left column holds a title, a
 * volume-times-rate calculation and a date line. The right column holds the amount and a status
 * chip. Every value comes from the item, formatted through ReferralFormat and localized string
 * resources.
 */
package com.brinolix.client.feature.referrals.invite

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.ReferralCommissionItemDto
import com.brinolix.client.core.model.ReferralCommissionStatus
import com.brinolix.client.feature.referrals.R
import com.brinolix.client.feature.referrals.ui.ReferralFormat

/** Строка одного начисления: заголовок, расчёт, дата, сумма и статус. */
@Composable
fun CommissionRow(item: ReferralCommissionItemDto) {
    val colors = TxTheme.colors
    ListRow {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // weight(1f) gives this column whatever width the right column leaves, so long friend
            // names wrap instead of pushing the amount out of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.referrals_commission_title, item.friendName, item.symbol),
                    style = TxType.titleS, color = colors.textPrimary,
                )
                Text(
                    text = stringResource(
                        R.string.referrals_commission_calc,
                        ReferralFormat.lots(item.volume),
                        ReferralFormat.money(item.rate, item.currency),
                    ),
                    style = TxType.bodyS, color = colors.textSecondary,
                )
                // Для accrued сразу показываем дату, с которой это станет доступно.
                val dateLine =
                    if (item.status == ReferralCommissionStatus.ACCRUED && item.availableAt != null) {
                        // This branch is taken only when the status is ACCRUED and availableAt is
                        // non-null. The line then shows both the creation time and the
                        // availability date.
                        stringResource(
                            R.string.referrals_commission_available_from,
                            ReferralFormat.dateTime(item.createdAt),
                            ReferralFormat.date(item.availableAt),
                        )
                    } else {
                        // Every other case shows only the creation time, including an ACCRUED item
                        // with no availableAt.
                        ReferralFormat.dateTime(item.createdAt)
                    }
                Text(
                    text = dateLine,
                    style = TxType.bodyS, color = colors.textTertiary,
                    modifier = Modifier.padding(top = TxSpace.s1),
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                // The amount is formatted with item.currency, the same currency used for the rate
                // in the calculation line.
                Text(
                    text = ReferralFormat.money(item.amount, item.currency),
                    style = TxType.numM, color = colors.textPrimary,
                )
                // commissionStatus maps the status to a string resource id and a chip tone, which
                // are destructured from its result.
                val (labelRes, tone) = commissionStatus(item.status)
                StatusChip(stringResource(labelRes), tone, modifier = Modifier.padding(top = TxSpace.s2))
            }
        }
    }
}
