/*
 * Renders the body of the referral code card inside a caller's Column: an icon with a headline, an
 * intro paragraph, a code box with a copy button, a tappable link row, and Share and QR buttons.
 * The icon, the badge, the headline spacing and the intro wording all depend on summary.isPartner,
 * and rate is formatted into both the headline and intro strings. Both copy actions go through two
 * private helpers that pass a label, the value and the confirmation text to InviteShare.copy.
 * Share and QR do nothing here beyond calling the caller's callbacks. As a ColumnScope extension
 * it can only be called within a Column, which stacks these rows in source order.
 */
package com.brinolix.client.feature.referrals.invite

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CardGiftcard
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Handshake
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.StatusTone
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxColors
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.ReferralSummaryDto
import com.brinolix.client.feature.referrals.R
import com.brinolix.client.feature.referrals.ui.InviteShare

/** Code card content: headline + code (with a copy control) + link + Share + QR. Wording shifts for partners. */
@Composable
private fun ColumnScope.codeCardContent(
    summary: ReferralSummaryDto,
    rate: String,
    colors: TxColors,
    codeLabel: String,
    context: Context,
    linkLabel: String,
    copiedText: String,
    onShare: () -> Unit,
    onShowQr: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Modifier order matters: background and clip cover the full 44dp circle, and the padding
        // applied afterwards insets only the glyph inside it.
        Icon(
            if (summary.isPartner) Icons.Rounded.Handshake else Icons.Rounded.CardGiftcard,
            contentDescription = null,
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(colors.primaryContainer)
                .padding(TxSpace.S4),
            tint = colors.primaryText,
        )
        // weight(1f) gives this column whatever width is left after the 44dp icon, so a long
        // headline wraps instead of pushing the row wider.
        Column(Modifier.padding(start = TxSpace.S4).weight(1f)) {
            // Partners get a badge above the headline.
            if (summary.isPartner) {
                // The partner chip appears only when isPartner is true, so non-partners see just
                // the headline here.
                StatusChip(stringResource(R.string.referrals_partner_badge), tone = StatusTone.SUCCESS)
            }
            // The S2 top gap exists only to separate the headline from the partner chip; without
            // the chip the offset is 0dp, so the headline lines up with the icon.
            Text(
                stringResource(R.string.referrals_headline, rate),
                style = TxType.TitleL,
                color = colors.textPrimary,
                modifier = Modifier.padding(top = if (summary.isPartner) TxSpace.S2 else 0.dp),
            )
        }
    }
    // Both intro resources are formatted with the same rate argument; isPartner only chooses which
    // template is used.
    Text(
        stringResource(
            if (summary.isPartner) R.string.referrals_intro_partner else R.string.referrals_intro,
            rate,
        ),
        style = TxType.BodyM,
        color = colors.textSecondary,
        modifier = Modifier.padding(top = TxSpace.S4),
    )

    // Referral code in monospace, with a copy button.
    Text(
        codeLabel,
        style = TxType.LabelS,
        color = colors.textTertiary,
        modifier = Modifier.padding(top = TxSpace.S5),
    )
    // The clip and border share one RoundedCornerShape, so the outline follows the clipped
    // corners. Only the start edge is padded, because the IconButton fills the end of the row.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .padding(top = TxSpace.S2)
            .fillMaxWidth()
            .clip(RoundedCornerShape(TxRadius.M))
            .border(1.dp, colors.stroke2, RoundedCornerShape(TxRadius.M))
            .padding(start = TxSpace.Gutter),
    ) {
        // A weight of 1f plus one-line ellipsis makes a long code truncate rather than push the
        // copy button out of the row.
        Text(
            summary.code,
            style = TxType.Headline.copy(fontFamily = TxType.MonoS.fontFamily),
            color = colors.textPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // The lambda is remembered against all four inputs, compared by equality, so it is rebuilt
        // only when one of them changes and never copies a stale code.
        IconButton(onClick = remember(context, codeLabel, summary, copiedText) { { copyCode(context, codeLabel, summary, copiedText) } }) {
            Icon(Icons.Rounded.ContentCopy, contentDescription = stringResource(R.string.referrals_copy_code), tint = colors.primaryText)
        }
    }

    // Shareable link — tap to copy.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .padding(top = TxSpace.S3)
            .fillMaxWidth()
            .clip(RoundedCornerShape(TxRadius.M))
            .clickable(role = Role.Button, onClick = remember(context, linkLabel, summary, copiedText) { { copyLink(context, linkLabel, summary, copiedText) } })
            .padding(vertical = TxSpace.S2),
    ) {
        // The icon is decorative, so its contentDescription is null; the link text and the copy
        // label carry the meaning.
        Icon(Icons.Rounded.Link, contentDescription = null, modifier = Modifier.size(TxSize.IconInline), tint = colors.textTertiary)
        // The link takes the leftover width and is ellipsized, so the copy label at the end stays
        // visible.
        Text(
            summary.link,
            style = TxType.BodyS,
            color = colors.textSecondary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(start = TxSpace.S3).weight(1f),
        )
        // This label has no handler of its own; the clickable on the whole row performs the copy.
        Text(stringResource(R.string.referrals_copy_link), style = TxType.LabelM, color = colors.primaryText)
    }

    // The two buttons share the row through equal weights, with S3 between them and top alignment.
    Row(
        horizontalArrangement = Arrangement.spacedBy(TxSpace.S3),
        verticalAlignment = Alignment.Top,
        modifier = Modifier.padding(top = TxSpace.S4),
    ) {
        // Share uses TxButton's default variant, which sets it apart from the outlined QR button
        // next to it.
        TxButton(
            text = stringResource(R.string.referrals_share),
            onClick = onShare,
            modifier = Modifier.weight(1f),
        )
        // The QR button only calls onShowQr; presenting the code is left to the caller.
        TxButton(
            text = stringResource(R.string.referrals_qr_code),
            onClick = onShowQr,
            variant = TxButtonVariant.OUTLINE,
            modifier = Modifier.weight(1f),
        )
    }
}

/** Copies the referral code through InviteShare. */
private fun copyCode(context: Context, codeLabel: String, summary: ReferralSummaryDto, copiedText: String) =
    InviteShare.copy(context, codeLabel, summary.code, copiedText)

/** Copies the shareable link through InviteShare. */
private fun copyLink(context: Context, linkLabel: String, summary: ReferralSummaryDto, copiedText: String) =
    InviteShare.copy(context, linkLabel, summary.link, copiedText)
