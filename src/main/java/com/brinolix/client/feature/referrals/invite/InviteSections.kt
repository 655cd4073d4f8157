/*
 * The invite screen's sections, each described where it starts below. First come two reusable
 * Compose layouts: a full-width card that stacks the caller's content in a column on
 * the surface1 color, and a notice row whose background and text or icon colors follow its
 * NoticeTone. The notice shows a close button only when a dismiss callback is passed. Both are
 * inset from the screen edges by the horizontal gutter before they are clipped and filled, so
 * their rounded edges line up with each other.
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CardGiftcard
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Handshake
import androidx.compose.material.icons.rounded.IosShare
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.component.QrCodeImage
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.StatusTone
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxColors
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.PartnerApplicationDto
import com.brinolix.client.core.model.PartnerApplicationStateDto
import com.brinolix.client.core.model.PartnerApplicationStatus
import com.brinolix.client.core.model.ReferralCommissionItemDto
import com.brinolix.client.core.model.ReferralCommissionStatus
import com.brinolix.client.core.model.ReferralFriendDto
import com.brinolix.client.core.model.ReferralFriendStatus
import com.brinolix.client.core.model.ReferralPayoutDto
import com.brinolix.client.core.model.ReferralStatsDto
import com.brinolix.client.core.model.ReferralSummaryDto
import com.brinolix.client.core.model.ShareSettingsDto
import com.brinolix.client.feature.referrals.R
import com.brinolix.client.feature.referrals.ui.InviteShare
import com.brinolix.client.feature.referrals.ui.ReferralFormat

// =====================================================================
// Container / notice geometry
// =====================================================================

@Composable
fun SectionCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Modifier order matters below: the first padding sits outside the clip and background, so the
    // gutter stays unpainted; the second padding insets the content inside the rounded card.
    val shape = RoundedCornerShape(TxRadius.l)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter)
            .clip(shape)
            .background(TxTheme.colors.surface1)
            .padding(TxSpace.gutter),
        content = content,
    )
}

@Composable
fun Notice(
    text: String,
    tone: NoticeTone,
    onDismiss: (() -> Unit)? = null,
) {
    val colors = TxTheme.colors
    // Container background and the matching foreground for text and icon
    val (container, onContainer) = when (tone) {
        // Each NoticeTone needs a branch here, because this when produces a value.
        NoticeTone.INFO -> colors.infoContainer to colors.info
        NoticeTone.WARNING -> colors.warningContainer to colors.warning
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter)
            .clip(RoundedCornerShape(TxRadius.m))
            .background(container)
            .padding(start = TxSpace.gutter, top = TxSpace.s2, end = TxSpace.s2, bottom = TxSpace.s2)
            .heightIn(min = 40.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text all the width the close button leaves, so long messages wrap
        // instead of pushing the button off the row.
        Text(
            text = text,
            style = TxType.bodyM,
            color = onContainer,
            modifier = Modifier.weight(1f).padding(vertical = TxSpace.s2),
        )
        // With a null callback no button is drawn, and the text takes the full row width.
        if (onDismiss != null) {
            IconButton(onClick = onDismiss) {
                Icon(
                    Icons.Rounded.Close,
                    contentDescription = stringResource(R.string.referrals_dismiss),
                    tint = onContainer,
                )
            }
        }
    }
}

/*
 * Builds the share-results settings card from a ShareSettingsDto without keeping any state of its
 * own. Both switches only report the new value through onEnabled and onShowAmounts, so they change
 * only when the caller supplies an updated share. Display strings are resolved during composition,
 * and the button handlers pass them to InviteShare when a button is clicked.
 */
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

/*
 * Composable sections for the referral invite screen, built from the design-system card, button
 * and text styles. CopyEntryCard is a fixed card whose only behaviour is forwarding its button tap
 * to onOpen. CodeCard takes a ReferralSummaryDto and formats the per-lot commission once. It then
 * hands that rate, the resolved labels and the callbacks to codeCardContent, which lays out the
 * card. None of these functions keep state of their own: values come in as parameters and user
 * actions go out through callbacks or the clipboard helper.
 */
/**
 * Controlled labelled switch: the row shows whatever checked the caller passes and only reports
 * the requested value through onChange. A caller that ignores onChange leaves the switch where it
 * was.
 */
@Composable
private fun SwitchRow(
    label: String,
    checked: Boolean,
    enabled: Boolean,
    onChange: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier
            .padding(top = TxSpace.s4)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the label take all width left after the switch, so a long label wraps
        // instead of pushing the switch off the row's right edge.
        Text(text = label, style = TxType.bodyM, color = TxTheme.colors.textPrimary, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange, enabled = enabled)
    }
}

/** Card that leads from the invite screen into copying; [onOpen] is called on the button tap. */
@Composable
fun CopyEntryCard(onOpen: () -> Unit) {
    SectionCard {
        Text(
            text = stringResource(R.string.copy_open_from_invite),
            style = TxType.titleL,
            color = TxTheme.colors.textPrimary,
        )
        Text(
            text = stringResource(R.string.copy_open_from_invite_hint),
            style = TxType.bodyM,
            color = TxTheme.colors.textSecondary,
            modifier = Modifier.padding(top = TxSpace.s2),
        )
        TxButton(
            text = stringResource(R.string.copy_title),
            onClick = onOpen,
            variant = TxButtonVariant.TONAL,
            modifier = Modifier.padding(top = TxSpace.s4),
        )
    }
}

/**
 * Main invite card. The summary supplies the code, the link, the commission amount and the
 * currency. onShare and onShowQr are passed untouched to the two buttons, while copying is handled
 * by the content's own helpers.
 */
@Composable
fun CodeCard(summary: ReferralSummaryDto, onShare: () -> Unit, onShowQr: () -> Unit) {
    val colors = TxTheme.colors
    val context = LocalContext.current
    val currency = summary.earnings.currency
    // The commission is formatted with the currency of the earnings. The same string feeds both
    // the headline and the intro, so the two always show identical text.
    val rate = ReferralFormat.money(summary.commissionPerLot, currency)
    // These strings are resolved here because stringResource can only be called during
    // composition, not inside the onClick lambdas that use them later.
    val copiedText = stringResource(R.string.referrals_copied)
    val codeLabel = stringResource(R.string.referrals_your_code)
    val linkLabel = stringResource(R.string.referrals_your_link)
    SectionCard {
        codeCardContent(summary, rate, colors, codeLabel, context, linkLabel, copiedText, onShare, onShowQr)
    }
}

/*
 * Renders the body of the referral code card inside a caller's Column: an icon with a headline, an
 * intro paragraph, a code box with a copy button, a tappable link row, and Share and QR buttons.
 * The icon, the badge, the headline spacing and the intro wording all depend on summary.isPartner,
 * and rate is formatted into both the headline and intro strings. Both copy actions go through two
 * private helpers that pass a label, the value and the confirmation text to InviteShare.copy.
 * Share and QR do nothing here beyond calling the caller's callbacks. As a ColumnScope extension
 * it can only be called within a Column, which stacks these rows in source order.
 */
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
                .padding(TxSpace.s4),
            tint = colors.primaryText,
        )
        // weight(1f) gives this column whatever width is left after the 44dp icon, so a long
        // headline wraps instead of pushing the row wider.
        Column(Modifier.padding(start = TxSpace.s4).weight(1f)) {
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
                style = TxType.titleL,
                color = colors.textPrimary,
                modifier = Modifier.padding(top = if (summary.isPartner) TxSpace.s2 else 0.dp),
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
        style = TxType.bodyM,
        color = colors.textSecondary,
        modifier = Modifier.padding(top = TxSpace.s4),
    )

    // Referral code in monospace, with a copy button.
    Text(
        codeLabel,
        style = TxType.labelS,
        color = colors.textTertiary,
        modifier = Modifier.padding(top = TxSpace.s5),
    )
    // The clip and border share one RoundedCornerShape, so the outline follows the clipped
    // corners. Only the start edge is padded, because the IconButton fills the end of the row.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .padding(top = TxSpace.s2)
            .fillMaxWidth()
            .clip(RoundedCornerShape(TxRadius.m))
            .border(1.dp, colors.stroke2, RoundedCornerShape(TxRadius.m))
            .padding(start = TxSpace.gutter),
    ) {
        // A weight of 1f plus one-line ellipsis makes a long code truncate rather than push the
        // copy button out of the row.
        Text(
            summary.code,
            style = TxType.headline.copy(fontFamily = TxType.monoS.fontFamily),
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
            .padding(top = TxSpace.s3)
            .fillMaxWidth()
            .clip(RoundedCornerShape(TxRadius.m))
            .clickable(role = Role.Button, onClick = remember(context, linkLabel, summary, copiedText) { { copyLink(context, linkLabel, summary, copiedText) } })
            .padding(vertical = TxSpace.s2),
    ) {
        // The icon is decorative, so its contentDescription is null; the link text and the copy
        // label carry the meaning.
        Icon(Icons.Rounded.Link, contentDescription = null, modifier = Modifier.size(TxSize.iconInline), tint = colors.textTertiary)
        // The link takes the leftover width and is ellipsized, so the copy label at the end stays
        // visible.
        Text(
            summary.link,
            style = TxType.bodyS,
            color = colors.textSecondary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(start = TxSpace.s3).weight(1f),
        )
        // This label has no handler of its own; the clickable on the whole row performs the copy.
        Text(stringResource(R.string.referrals_copy_link), style = TxType.labelM, color = colors.primaryText)
    }

    // The two buttons share the row through equal weights, with S3 between them and top alignment.
    Row(
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
        verticalAlignment = Alignment.Top,
        modifier = Modifier.padding(top = TxSpace.s4),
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

/*
 * Renders the referral earnings card: a title, the available balance with its currency, six
 * secondary figures in two weighted rows, a move-to-wallet button and a payout hint. All values
 * are read from the passed ReferralSummaryDto and PayoutAvailability. The only action,
 * onMoveToWallet, goes straight to the button, so the caller decides what moving does. The
 * availability value chooses the hint text and also decides whether the button is drawn and
 * enabled.
 */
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

/*
 * Renders the referral statistics card: a title, then a row of four counts from ReferralStatsDto
 * (invited, verified, funded, active traders), then a hint line. Figure stacks a label over a
 * value in numeric type.
 */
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

/*
 * Compose pieces for the referral invite screen: a centred number-over-caption stat cell and a
 * card listing program rules as bulleted rows. Both take their type styles and colours from the
 * shared Tx theme tokens.
 */
/**
 * Stacks the number above its caption, centred. The caption is held to one line with an ellipsis,
 * so a long label cannot make the cell taller.
 */
@Composable
private fun Stat(
    label: String,
    value: Int,
    modifier: Modifier = Modifier,
) = Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
    Text(value.toString(), style = TxType.numL, color = TxTheme.colors.textPrimary)
    Text(label, style = TxType.labelS, color = TxTheme.colors.textTertiary, textAlign = TextAlign.Center, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

@Composable
internal fun RulesCard(rules: List<ProgramRule>, currency: String) {
    val c = TxTheme.colors
    SectionCard {
        Text(stringResource(R.string.referrals_rules_title), style = TxType.titleM, color = c.textPrimary)
        // An empty list leaves the card showing only its title. Each rule row has a top gap of s3,
        // which separates it from the title and from the row above.
        rules.forEach { rule ->
            Row(Modifier.padding(top = TxSpace.s3), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Text("•", modifier = Modifier.padding(end = TxSpace.s3), style = TxType.bodyM, color = c.primaryText)
                // The same currency string is passed to ruleText for every rule.
                Text(ruleText(rule, currency), style = TxType.bodyM, color = c.textSecondary)
            }
        }
    }
}

/*
 * Renders the referral screen's partner panel, with a title, a status chip, body text and an
 * optional apply button, and maps each program rule to its localized sentence. PartnerCard reads
 * two sources: the partner application state, which may be null, and the referral summary, which
 * is always present. The partner state takes priority, and the summary fills in when it is absent.
 * Every choice among the title, chip, body and button follows the same order: active partner
 * first, then the application's status. The click itself is passed out through onApply.
 */
/** Localized text of a [ProgramRule], with amounts formatted in [currency]. */
@Composable
private fun ruleText(rule: ProgramRule, currency: String): String =
    when (rule) {
        // There is no else branch, so this expression compiles only while every ProgramRule
        // variant has a case. A new variant must be added here.
        ProgramRule.FriendVerified -> stringResource(R.string.referrals_rule_verified)
        // PerLot switches to the partner wording when rule.partner is set. HoldDays passes days
        // twice: once to pick the plural form and once as the format argument, so 1 and 5 get
        // different wording.
        ProgramRule.FriendFunded -> stringResource(R.string.referrals_rule_funded)
        is ProgramRule.PerLot -> stringResource(
            if (rule.partner) R.string.referrals_rule_per_lot_partner else R.string.referrals_rule_per_lot,
            ReferralFormat.money(rule.rate, currency),
        )
        is ProgramRule.HoldDays -> pluralStringResource(R.plurals.referrals_rule_hold_days, rule.days, rule.days)
        ProgramRule.NoHold -> stringResource(R.string.referrals_rule_no_hold)
        is ProgramRule.MinimumPayout -> stringResource(
            R.string.referrals_rule_min_payout,
            ReferralFormat.money(rule.minimum, currency),
        )
        // Rules without values ignore currency.
        ProgramRule.PaidByStaff -> stringResource(R.string.referrals_rule_paid_by_staff)
        ProgramRule.Exclusions -> stringResource(R.string.referrals_rule_exclusions)
    }

/** The "become a partner" panel — status pill, partner facts, and the apply action. */
@Composable
fun PartnerCard(summary: ReferralSummaryDto, partner: PartnerApplicationStateDto?, onApply: () -> Unit) {
    // Theme colors, read once and used for both text styles below.
    val colors = TxTheme.colors
    val application = partner?.application
    // Loaded partner state wins. While partner is null, the summary's flag decides. For example,
    // partner null and summary.isPartner true shows the active title and badge.
    val isPartner = partner?.isPartner ?: summary.isPartner
    // With no partner state loaded, this is false and the apply button stays hidden.
    val canApply = partner?.canApply ?: false
    SectionCard {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(
                    if (isPartner) R.string.referrals_partner_title_active else R.string.referrals_partner_title,
                ),
                color = colors.textPrimary,
                style = TxType.titleM,
                modifier = Modifier.weight(1f),
            )
            // Branch order matters: an active partner shows the success badge whatever the
            // application status is. A null application, or any status not listed, shows no chip.
            when {
                isPartner -> StatusChip(stringResource(R.string.referrals_partner_badge), StatusTone.SUCCESS)
                application?.status == PartnerApplicationStatus.PENDING ->
                    StatusChip(stringResource(R.string.referrals_partner_status_pending), StatusTone.WARNING)
                application?.status == PartnerApplicationStatus.REJECTED ->
                    StatusChip(stringResource(R.string.referrals_partner_status_rejected), StatusTone.DANGER)
                application?.status == PartnerApplicationStatus.APPROVED ->
                    StatusChip(stringResource(R.string.referrals_partner_status_approved), StatusTone.SUCCESS)
            }
        }
        // Body text depends on partner state and the application's status.
        val body = when {
            // The code and per-lot commission come from the application when it has them, and from
            // the summary otherwise. The currency always comes from summary.earnings.
            isPartner -> stringResource(
                R.string.referrals_partner_active_body,
                application?.partnerCode ?: summary.code,
                ReferralFormat.money(
                    application?.commissionPerLot ?: summary.commissionPerLot,
                    summary.earnings.currency,
                ),
            )
            // The status check has already ruled out a null application, so createdAt can be read
            // directly here.
            application?.status == PartnerApplicationStatus.PENDING ->
                stringResource(R.string.referrals_partner_pending_body, ReferralFormat.date(application.createdAt))
            application?.status == PartnerApplicationStatus.REJECTED -> {
                // A null or blank reason falls back to the plain rejection text, so no empty
                // reason is ever put into the sentence.
                val reason = application.rejectReason?.takeIf { it.isNotBlank() }
                if (reason == null) stringResource(R.string.referrals_partner_rejected_body_plain)
                else stringResource(R.string.referrals_partner_rejected_body, reason)
            }
            application?.status == PartnerApplicationStatus.APPROVED ->
                stringResource(R.string.referrals_partner_approved_body)
            else -> stringResource(R.string.referrals_partner_invite_body)
        }
        Text(
            body,
            color = colors.textSecondary,
            style = TxType.bodyM,
            modifier = Modifier.padding(top = TxSpace.s3),
        )
        // Active partners never see the button. Others see it only when the partner state allows
        // applying. After a rejection, the label changes to the apply-again wording.
        if (!isPartner && canApply) {
            TxButton(
                text = stringResource(
                    if (application?.status == PartnerApplicationStatus.REJECTED) R.string.referrals_partner_apply_again
                    else R.string.referrals_partner_apply,
                ),
                onClick = onApply,
                modifier = Modifier.fillMaxWidth().padding(top = TxSpace.s4),
                variant = TxButtonVariant.TONAL,
            )
        }
    }
}

/*
 * Shows a bottom sheet of ways to share the user's referral invite: WhatsApp when it is installed,
 * copying the link, or the system share chooser. ShareSheet resolves every string it needs once
 * per composition and builds the share text from the app name, referral code and link. Each option
 * runs one InviteShare call and then calls onDismiss, so any choice closes the sheet. ShareOption
 * draws every choice as the same full-width clickable row.
 */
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

/*
 * Composables for the referral invite screen. QrSheet fills a bottom sheet with a QR code for the
 * referral link, the referral code and a centred hint, stacked in one centred column. It reads
 * only the given summary and passes onDismiss straight to the sheet. ListRow gives any content a
 * full-width, gutter-padded column with a divider underneath.
 */
@Composable
fun QrSheet(summary: ReferralSummaryDto, onDismiss: () -> Unit) {
    // The sheet title comes from a string resource, and dismissal goes to the caller unchanged.
    TxBottomSheet(onDismiss = onDismiss, title = stringResource(R.string.referrals_qr_title)) {
        Column(
            Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            QrCodeImage(
                // Falls back to the plain link when the QR link is missing or blank.
                text = summary.qrLink?.takeIf { it.isNotBlank() } ?: summary.link,
                contentDescription = stringResource(R.string.referrals_qr_description),
            )
            Text(
                summary.code,
                modifier = Modifier.padding(top = TxSpace.s4),
                style = TxType.headline.copy(fontFamily = TxType.monoS.fontFamily),
                color = TxTheme.colors.textPrimary,
            )
            // The text is centred so that a wrapped hint lines up under the centred QR code.
            Text(
                stringResource(R.string.referrals_qr_hint),
                modifier = Modifier.padding(top = TxSpace.s3, bottom = TxSpace.s5),
                style = TxType.bodyM,
                color = TxTheme.colors.textSecondary,
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Composable
private fun ListRow(content: @Composable () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter, vertical = 0.dp),
    ) {
        content()
        // Vertical padding on the row is zero, so the divider's top padding is the only gap
        // between the content and the line.
        HorizontalDivider(
            color = TxTheme.colors.stroke1,
            modifier = Modifier.padding(top = TxSpace.s4),
        )
    }
}

/*
 * Renders one referred friend as a list row, with name, email and join details on the left and
 * commission plus status chips on the right. FriendRow reads the theme colors once and reuses them
 * for every text. friendStatus turns the friend's status into a label resource and chip tone.
 * Dates, lot counts and money are formatted by ReferralFormat before display.
 */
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

/*
 * Renders one referral commission as a Compose list row. The left column holds a title, a
 * volume-times-rate calculation and a date line. The right column holds the amount and a status
 * chip. Every value comes from the item, formatted through ReferralFormat and localized string
 * resources.
 */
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

/*
 * Provides the referral invite screen's display helpers. One maps each commission lifecycle state
 * to a label resource and a chip tone. The other lays out one payout as a two-column list row: the
 * reference and a count/date line on the left, and the formatted amount with a status chip on the
 * right. All text and colours come from resources and the design-system theme.
 */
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
