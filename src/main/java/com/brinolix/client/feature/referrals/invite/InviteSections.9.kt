/*
 * Shows a bottom sheet of ways to share the user's referral invite: WhatsApp when it is installed,
 * copying the link, or the system share chooser. ShareSheet resolves every string it needs once
 * per composition and builds the share text from the app name, referral code and link. Each option
 * runs one InviteShare call and then calls onDismiss, so any choice closes the sheet. ShareOption
 * draws every choice as the same full-width clickable row.
 */
package com.brinolix.client.feature.referrals.invite

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.IosShare
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.ReferralSummaryDto
import com.brinolix.client.feature.referrals.R
import com.brinolix.client.feature.referrals.ui.InviteShare

@Composable
fun ShareSheet(summary: ReferralSummaryDto, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Installed WhatsApp package, if any; the WhatsApp option only shows
    // when one is found.
    val whatsApp = remember { InviteShare.whatsAppPackage(context) }
    val appName = remember { InviteShare.appName(context) }
    // The share text embeds the app name, the referral code and the link, and it is rebuilt
    // whenever the summary changes.
    val text = stringResource(R.string.referrals_share_text, appName, summary.code, summary.link)
    // These strings are read here because stringResource only works during composition, while the
    // click lambdas run outside it.
    val chooserTitle = stringResource(R.string.referrals_share)
    val linkLabel = stringResource(R.string.referrals_your_link)
    val copiedText = stringResource(R.string.referrals_copied)
    TxBottomSheet(onDismiss = onDismiss, title = stringResource(R.string.referrals_share_title)) {
        if (whatsApp != null) {
            ShareOption(
                icon = Icons.Rounded.Share,
                label = stringResource(R.string.referrals_share_whatsapp),
                onClick = remember(context, text, chooserTitle, onDismiss) {
                    {
                        // Falls back to the system chooser when WhatsApp can't take the share.
                        if (!InviteShare.shareToWhatsApp(context, whatsApp, text)) {
                            InviteShare.shareWithChooser(context, text, chooserTitle)
                        }
                        // onDismiss runs after either the WhatsApp share or the chooser fallback,
                        // so the sheet closes whichever one handled the share.
                        onDismiss()
                    }
                },
            )
            // The divider is drawn only together with the WhatsApp row, so the list never starts
            // with a divider.
            HorizontalDivider(color = TxTheme.colors.stroke1)
        }
        // Keying remember on summary rebuilds the lambda when the link changes, but not on every
        // recomposition.
        ShareOption(
            icon = Icons.Rounded.ContentCopy,
            label = stringResource(R.string.referrals_copy_link),
            onClick = remember(context, linkLabel, summary, copiedText, onDismiss) {
                {
                    // Only the bare link is copied, not the full share text.
                    InviteShare.copy(context, linkLabel, summary.link, copiedText)
                    onDismiss()
                }
            },
        )
        HorizontalDivider(color = TxTheme.colors.stroke1)
        ShareOption(
            icon = Icons.Rounded.IosShare,
            label = stringResource(R.string.referrals_share_more),
            onClick = remember(context, text, chooserTitle, onDismiss) {
                {
                    // This row always shows, so sharing stays possible when WhatsApp is missing.
                    InviteShare.shareWithChooser(context, text, chooserTitle)
                    onDismiss()
                }
            },
        )
    }
}

/**
 * The whole row is one click target with a Button role, and it is never shorter than
 * TxSize.listRow.
 */
@Composable
private fun ShareOption(icon: ImageVector, label: String, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = TxSize.listRow)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = TxSpace.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the label text beside it already names the
        // action.
        Icon(
            icon,
            null,
            Modifier.size(22.dp),
            TxTheme.colors.textSecondary,
        )
        Text(
            text = label,
            modifier = Modifier.padding(start = TxSpace.s5),
            style = TxType.bodyL,
            color = TxTheme.colors.textPrimary,
        )
    }
}
