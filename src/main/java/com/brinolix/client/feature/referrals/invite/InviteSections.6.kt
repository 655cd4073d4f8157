/*
 * Renders the referral statistics card: a title, then a row of four counts from ReferralStatsDto
 * (invited, verified, funded, active traders), then a hint line. Figure stacks a label over a
 * value in numeric type.
 */
package com.brinolix.client.feature.referrals.invite

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.ReferralStatsDto
import com.brinolix.client.feature.referrals.R

// A single-line label above a numeric value.
@Composable
private fun Figure(label: String, value: String, modifier: Modifier = Modifier) {
    // The label is cut to one line with an ellipsis so a long translation cannot push the value
    // down, while the value itself has no line limit.
    Column(modifier) {
        Text(label, style = TxType.labelS, color = TxTheme.colors.textTertiary, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(
            value, style = TxType.numS, color = TxTheme.colors.textPrimary,
            modifier = Modifier.padding(top = TxSpace.s1),
        )
    }
}

@Composable
fun StatsCard(stats: ReferralStatsDto) {
    SectionCard {
        Text(stringResource(R.string.referrals_stats_title), style = TxType.titleM, color = TxTheme.colors.textPrimary)
        // Each Stat gets weight(1f), so the four share the row width equally: a 320dp row gives
        // each 80dp whatever its text length.
        Row(Modifier.padding(top = TxSpace.s4)) {
            Stat(stringResource(R.string.referrals_stat_invited), stats.invited, Modifier.weight(1f))
            Stat(stringResource(R.string.referrals_stat_verified), stats.verified, Modifier.weight(1f))
            Stat(stringResource(R.string.referrals_stat_funded), stats.funded, Modifier.weight(1f))
            Stat(stringResource(R.string.referrals_stat_active), stats.activeTraders, Modifier.weight(1f))
        }
        // The hint follows the row rather than sitting inside it, so it is not confined to one
        // stat's column.
        Text(
            stringResource(R.string.referrals_stat_active_hint),
            style = TxType.bodyS, color = TxTheme.colors.textTertiary,
            modifier = Modifier.padding(top = TxSpace.s3),
        )
    }
}
