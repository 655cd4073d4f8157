/*
 * Composable sections for the referral invite screen, built from the design-system card, button
 * and text styles. CopyEntryCard is a fixed card whose only behaviour is forwarding its button tap
 * to onOpen. CodeCard takes a ReferralSummaryDto and formats the per-lot commission once. It then
 * shows that rate as a headline, the referral code and invite link with copy actions, share and QR
 * buttons, and a closing rate row. None of these functions keep state of their own: values come in
 * as parameters and user actions go out through callbacks or the clipboard helper.
 */
package com.brinolix.client.feature.referrals.invite

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.ReferralSummaryDto
import com.brinolix.client.feature.referrals.R
import com.brinolix.client.feature.referrals.ui.ReferralFormat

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
            .padding(top = TxSpace.S4)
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
            modifier = Modifier.padding(top = TxSpace.S2),
        )
        TxButton(
            text = stringResource(R.string.copy_title),
            onClick = onOpen,
            variant = TxButtonVariant.TONAL,
            modifier = Modifier.padding(top = TxSpace.S4),
        )
    }
}

/**
 * Main invite card. The summary supplies the code, the link, the commission amount and the
 * currency. onShare and onShowQr are passed untouched to the two buttons, while copying is handled
 * here.
 */
@Composable
fun CodeCard(summary: ReferralSummaryDto, onShare: () -> Unit, onShowQr: () -> Unit) {
    val colors = TxTheme.colors
    val context = LocalContext.current
    val currency = summary.earnings.currency
    // The commission is formatted with the currency of the earnings. The same string feeds both
    // the headline and the final row, so the two always show identical text.
    val rate = ReferralFormat.money(summary.commissionPerLot, currency)
    // These strings are resolved here because stringResource can only be called during
    // composition, not inside the onClick lambdas that use them later.
    val copiedText = stringResource(R.string.referrals_copied)
    val codeLabel = stringResource(R.string.referrals_your_code)
    val linkLabel = stringResource(R.string.referrals_your_link)
    SectionCard {
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            // The headline: how much the inviter will earn, stated as a fact.
            Text(
                text = stringResource(R.string.invite_headline, rate),
                style = TxType.titleL.copy(textAlign = TextAlign.Center),
                color = TxTheme.colors.textPrimary,
            )

            SectionLabel(stringResource(R.string.referrals_your_code))
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(top = TxSpace.S2),
            ) {
                // The code is drawn in the monospace style at headlineMedium size and in the
                // accent colour, making it the most prominent value on the card.
                Text(
                    text = summary.code,
                    style = TxType.mono.copy(fontSize = MaterialTheme.typography.headlineMedium.fontSize),
                    color = colors.accent,
                )
                // Copies the raw code, passing the resolved code label and copied message to the
                // helper.
                IconButton(onClick = { copyToClipboard(context, codeLabel, summary.code, copiedText) }) {
                    Icon(
                        Icons.Filled.ContentCopy,
                        contentDescription = stringResource(R.string.referrals_copy_code),
                        tint = colors.textSecondary,
                    )
                }
            }

            SectionLabel(top = TxSpace.S5, text = stringResource(R.string.referrals_your_link))
            // The link gets the same copy treatment as the code, but through MonoValue's own copy
            // button and with the link label instead.
            MonoValue(
                text = summary.inviteLink,
                modifier = Modifier.padding(top = TxSpace.S1),
                onCopy = { copyToClipboard(context, linkLabel, summary.inviteLink, copiedText) },
                copyContentDescription = stringResource(R.string.referrals_copy_link),
            )

            // Each button has weight(1f), so the two split the remaining width equally around the
            // S3 spacer whatever their text length.
            Row(modifier = Modifier.fillMaxWidth().padding(top = TxSpace.S5)) {
                TxButton(
                    text = stringResource(R.string.referrals_share),
                    onClick = onShare,
                    modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(TxSpace.S3))
                TxButton(
                    text = stringResource(R.string.referrals_show_qr),
                    onClick = onShowQr,
                    variant = TxButtonVariant.OUTLINED,
                    modifier = Modifier.weight(1f),
                )
            }

            // Restates the per-lot rate from the headline as a label and value pair below the
            // actions.
            PrimaryRow(
                label = stringResource(R.string.referrals_commission_per_lot),
                value = rate,
                modifier = Modifier.padding(top = TxSpace.S5).fillMaxWidth(),
            )
        }
    }
}
