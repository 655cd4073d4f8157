/*
 * Holds one composable lambda that renders an informational Notice with the copy-unavailable
 * string, for use as the content of a lazy list item.
 */
package com.brinolix.client.feature.referrals.copy

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brinolix.client.feature.referrals.R
import com.brinolix.client.feature.referrals.invite.Notice
import com.brinolix.client.feature.referrals.invite.NoticeTone

internal object ComposableSingletonsCopyTradingScreen {
  // List item shown when copy trading is not available.
  internal val copyUnavailableNotice: @Composable LazyItemScope.() -> Unit = {
    Notice(stringResource(R.string.copy_unavailable), NoticeTone.INFO)
  }
}
