/*
 * Renders one referred friend as a list row, with name, email and join details on the left and
 * commission plus status chips on the right. FriendRow reads the theme colors once and reuses them
 * for every text. friendStatus turns the friend's status into a label resource and chip tone.
 * Dates, lot counts and money are formatted by ReferralFormat before display.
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
import com.brinolix.client.core.designsystem.component.StatusTone
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.ReferralFriendDto
import com.brinolix.client.core.model.ReferralFriendStatus
import com.brinolix.client.feature.referrals.R
import com.brinolix.client.feature.referrals.ui.ReferralFormat

@Composable
fun FriendRow(friend: ReferralFriendDto) {
  val colors = TxTheme.colors

  ListRow {
    Row(verticalAlignment = Alignment.Top) {
      // The weight makes this column take only the width left after the right-hand column is
      // measured, so a long name or email cannot push the commission off the row.
      Column(modifier = Modifier.weight(1f)) {
        Text(text = friend.name, style = TxType.titleS, color = colors.textPrimary)
        Text(text = friend.email, style = TxType.bodyS, color = colors.textSecondary)
        // The meta string gets the formatted join date as its first format argument and the lot
        // count as its second.
        Text(
          text = stringResource(
            R.string.referrals_friend_meta,
            ReferralFormat.date(friend.joinedAt),
            ReferralFormat.lots(friend.lots),
          ),
          style = TxType.bodyS,
          color = colors.textTertiary,
          modifier = Modifier.padding(top = TxSpace.s1),
        )
      }
      // End alignment keeps the amount and the chips flush with the row's right edge.
      Column(horizontalAlignment = Alignment.End) {
        Text(
          text = ReferralFormat.money(friend.commission, friend.currency),
          style = TxType.numM,
          color = colors.textPrimary,
        )
        Row(
          modifier = Modifier.padding(top = TxSpace.s2),
          horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
          verticalAlignment = Alignment.Top,
        ) {
          // A friend on hold shows two chips, with the warning chip before the status chip;
          // otherwise only the status chip appears.
          if (friend.onHold) {
            StatusChip(text = stringResource(R.string.referrals_on_hold), tone = StatusTone.WARNING)
          }
          val (labelRes, tone) = friendStatus(friend.status)
          StatusChip(text = stringResource(labelRes), tone = tone)
        }
      }
    }
  }
}

// Maps a friend's status to its label resource and chip tone.
private fun friendStatus(status: ReferralFriendStatus): Pair<Int, StatusTone> = when (status) {
  // The when has no else branch, so a new status value will not compile until it is mapped here.
  // FUNDED and TRADING share the SUCCESS tone and differ only by label.
  ReferralFriendStatus.REGISTERED -> R.string.referrals_friend_registered to StatusTone.NEUTRAL
  ReferralFriendStatus.VERIFIED -> R.string.referrals_friend_verified to StatusTone.INFO
  ReferralFriendStatus.FUNDED -> R.string.referrals_friend_funded to StatusTone.SUCCESS
  ReferralFriendStatus.TRADING -> R.string.referrals_friend_trading to StatusTone.SUCCESS
}
