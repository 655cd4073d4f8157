/*
 * Builds the share-results settings card from a ShareSettingsDto without keeping any state of its
 * own. Both switches only report the new value through onEnabled and onShowAmounts, so they change
 * only when the caller supplies an updated share. Display strings are resolved during composition,
 * and the button handlers pass them to InviteShare when a button is clicked.
 */
package com.brinolix.client.feature.referrals.invite

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.ShareSettingsDto
import com.brinolix.client.feature.referrals.R
import com.brinolix.client.feature.referrals.ui.InviteShare

/**
 * Card with a switch that turns result sharing on and, while it is on, a switch for showing amounts.
 * When a share link exists it is shown together with share and copy buttons.
 */
@Composable
fun ShareResultsCard(
    share: ShareSettingsDto,
    busy: Boolean,
    onEnabled: (Boolean) -> Unit,
    onShowAmounts: (Boolean) -> Unit,
) {
    val c = TxTheme.colors
    val ctx = LocalContext.current
    // remember has no keys, so the app name is read once while this composable stays in the
    // composition and is then reused by the share handler.
    val app = remember { InviteShare.appName(ctx) }
    // These strings are resolved here because stringResource is composable and cannot be called
    // from inside the onClick lambdas below.
    val copiedMsg = stringResource(R.string.referrals_copied)
    val linkLabel = stringResource(R.string.referrals_your_link)
    val chooserTitle = stringResource(R.string.referrals_share)

    SectionCard {
        Text(stringResource(R.string.referrals_share_results_title), color = c.textPrimary, style = TxType.titleL)
        Text(
            stringResource(R.string.referrals_share_results_intro),
            color = c.textSecondary,
            style = TxType.bodyM,
            modifier = Modifier.padding(top = TxSpace.s2),
        )
        // The switch is disabled while busy is true, which blocks repeated toggles until the
        // caller clears it.
        SwitchRow(stringResource(R.string.referrals_share_results_show), share.enabled, !busy, onEnabled)
        // Copying the value into a local val gives the null check below a stable value, so url can
        // be used as non-null inside the click lambdas.
        val url = share.url
        // When sharing is off, the amounts switch and the link are both hidden, even if url still
        // holds a value.
        if (share.enabled) {
            SwitchRow(
                stringResource(R.string.referrals_share_results_amounts),
                share.showAmounts,
                !busy,
                onShowAmounts,
            )
            if (url != null) {
                Text(
                    text = url,
                    color = c.textPrimary,
                    style = TxType.monoS,
                    modifier = Modifier
                        .padding(top = TxSpace.s4)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(TxRadius.m))
                        .border(1.dp, c.stroke2, RoundedCornerShape(TxRadius.m))
                        .padding(TxSpace.s4),
                )
                // Each button has weight 1f, so the two buttons split the row's width equally.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(TxSpace.s4),
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.padding(top = TxSpace.s4),
                ) {
                    // The share text is formatted when the button is clicked, filling the string's
                    // placeholders with the app name and url.
                    TxButton(
                        stringResource(R.string.referrals_share_results_share),
                        onClick = {
                            val text = ctx.getString(R.string.referrals_share_results_text, app, url)
                            InviteShare.shareWithChooser(ctx, text, chooserTitle)
                        },
                        modifier = Modifier.weight(1f),
                    )
                    TxButton(
                        stringResource(R.string.referrals_share_results_copy),
                        onClick = { InviteShare.copy(ctx, linkLabel, url, copiedMsg) },
                        variant = TxButtonVariant.OUTLINE,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}
