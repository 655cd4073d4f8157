/*
 * Renders the referral screen's partner panel, with a title, a status chip, body text and an
 * optional apply button, and maps each program rule to its localized sentence. PartnerCard reads
 * two sources: the partner application state, which may be null, and the referral summary, which
 * is always present. The partner state takes priority, and the summary fills in when it is absent.
 * Every choice among the title, chip, body and button follows the same order: active partner
 * first, then the application's status. The click itself is passed out through onApply.
 */
package com.brinolix.client.feature.referrals.invite

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.StatusTone
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.PartnerApplicationDto
import com.brinolix.client.core.model.PartnerApplicationStateDto
import com.brinolix.client.core.model.PartnerApplicationStatus
import com.brinolix.client.core.model.ReferralSummaryDto
import com.brinolix.client.feature.referrals.R
import com.brinolix.client.feature.referrals.ui.ReferralFormat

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
    val t = TxTheme.colors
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
                color = t.textPrimary,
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
            color = t.textSecondary,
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
