/*
 * Renders the account verification screen from the view model's UI state and sends every user
 * action outward through callbacks. The top-level composable collects the state, starts a refresh,
 * and picks between an error box, a loading box and the full content. The content is built from
 * the user's profile and KYC profile: a summary block with the level and status, then a checklist
 * of step rows. Each row's icon, tint, label and enabled state come from its step status, whether
 * the step is required, and the view model's lock flag.
 */
package com.brinolix.client.feature.profile.verification

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Error
import androidx.compose.material.icons.rounded.HourglassTop
import androidx.compose.material.icons.rounded.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.KycProfileDto
import com.brinolix.client.core.model.KycStepKey
import com.brinolix.client.core.model.KycStepStatus
import com.brinolix.client.core.model.MeDto
import com.brinolix.client.core.model.NextStep
import com.brinolix.client.core.model.VerificationLevel
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.labelRes
import com.brinolix.client.feature.profile.tone
import com.brinolix.client.feature.profile.ui.FormError
import com.brinolix.client.feature.profile.ui.ErrorBox
import com.brinolix.client.feature.profile.ui.InfoCard
import com.brinolix.client.feature.profile.ui.InfoTone
import com.brinolix.client.feature.profile.ui.LoadingBox
import com.brinolix.client.feature.profile.ui.ProfileScaffold
import com.brinolix.client.feature.profile.ui.RowDivider
import com.brinolix.client.feature.profile.ui.SectionHeader
import com.brinolix.client.feature.profile.ui.asString

/**
 * KYC verification screen: level summary, KYC status, rejection and
 * information-request notices, and a checklist of email verification,
 * each backend KYC step and the follow-up items from the user's next
 * steps (legal documents, real account, deposit).
 */
@Composable
fun VerificationScreen(
    onBack: () -> Unit,
    onVerifyEmail: () -> Unit,
    onOpenStep: (KycStepKey) -> Unit,
    onOpenFund: () -> Unit,
    onOpenTrade: () -> Unit,
    onOpenLegal: () -> Unit,
    onContactSupport: () -> Unit,
    viewModel: VerificationViewModel = hiltViewModel(),
) {
    // The state is collected with lifecycle awareness, so updates only reach the UI while the
    // screen is at least started.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on the view model, so the refresh runs when the screen enters composition and again
    // only if a different view model instance is supplied.
    LaunchedEffect(viewModel) { viewModel.refresh() }

    // The bottom bar exists only while the state allows submission; in every other case it is
    // null.
    ProfileScaffold(
        title = stringResource(R.string.profile_verification_title),
        onBack = onBack,
        bottomBar = if (state.canSubmit) {
            {
                FormError(state.submitError?.asString())
                TxButton(
                    text = stringResource(R.string.profile_kyc_submit),
                    onClick = viewModel::submit,
                    modifier = Modifier.fillMaxWidth(),
                    loading = state.submitting,
                )
            }
        } else {
            null
        },
    ) {
        val kyc = state.kyc
        val me = state.me
        when {
            // The content needs both the profile and the KYC profile. If either is missing, a
            // stored error takes priority over the loading box, and its retry action calls refresh
            // again.
            kyc == null || me == null -> {
                val error = state.error
                if (error != null) {
                    ErrorBox(error.asString(), viewModel::refresh)
                } else {
                    LoadingBox()
                }
            }
            else -> VerificationContent(
                me = me,
                kyc = kyc,
                locked = state.locked,
                onVerifyEmail = onVerifyEmail,
                onOpenStep = onOpenStep,
                onOpenFund = onOpenFund,
                onOpenTrade = onOpenTrade,
                onOpenLegal = onOpenLegal,
                onContactSupport = onContactSupport,
            )
        }
    }
}

/**
 * Lays out a gutter-padded summary column followed by full-width checklist rows. Each row applies
 * its own gutter padding, so its click area stretches edge to edge.
 */
@Composable
private fun VerificationContent(
    me: MeDto,
    kyc: KycProfileDto,
    locked: Boolean,
    onVerifyEmail: () -> Unit,
    onOpenStep: (KycStepKey) -> Unit,
    onOpenFund: () -> Unit,
    onOpenTrade: () -> Unit,
    onOpenLegal: () -> Unit,
    onContactSupport: () -> Unit,
) {
    val colors = TxTheme.colors

    Column(Modifier.padding(horizontal = TxSpace.gutter)) {
        // Level summary.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.profile_level_title),
                Modifier.weight(1f),
                color = colors.textPrimary,
                style = TxType.titleM,
            )
            // The chip text and tone both come from the level, through the profile feature's label
            // and tone helpers.
            StatusChip(stringResource(kyc.level.labelRes()), kyc.level.tone())
        }
        Text(
            stringResource(
                when (kyc.level) {
                    VerificationLevel.NONE -> R.string.profile_level_none_body
                    VerificationLevel.BASIC -> R.string.profile_level_basic_body
                    VerificationLevel.FULL -> R.string.profile_level_full_body
                },
            ),
            Modifier.padding(top = TxSpace.s2),
            color = colors.textSecondary,
            style = TxType.bodyM,
        )
        Row(
            modifier = Modifier.padding(top = TxSpace.s4),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                stringResource(R.string.profile_kyc_status),
                Modifier.weight(1f),
                color = colors.textTertiary,
                style = TxType.bodyM,
            )
            // The KYC status has its own label and tone, separate from the level, so a user can
            // show a level and a different review status at the same time.
            StatusChip(stringResource(KycLabels.status(kyc.status)), KycLabels.statusTone(kyc.status))
        }
        // Rejection and information-request notices.
        kyc.rejection?.let { rejection ->
            InfoCard(
                text = rejection.note ?: stringResource(KycLabels.rejection(rejection.reason)),
                tone = InfoTone.DANGER,
                title = stringResource(R.string.profile_kyc_rejected_title),
                modifier = Modifier.padding(top = TxSpace.s5),
            )
        }
        // Like the rejection card above it, which prefers the free-text note over the label for
        // the reason code, this card appears only when the value is non-null. Both cards can show
        // at once, with the rejection first.
        kyc.infoRequest?.let { note ->
            InfoCard(
                text = note,
                tone = InfoTone.WARNING,
                title = stringResource(R.string.profile_kyc_info_request_title),
                modifier = Modifier.padding(top = TxSpace.s5),
            )
        }
    }

    // ---- Checklist -------------------------------------------------------
    SectionHeader(stringResource(R.string.profile_kyc_checklist))

    // Email is always the first row and is always required. Once the email is verified, the row
    // shows DONE with no chevron and can no longer be clicked.
    StepRow(
        title = stringResource(R.string.profile_kyc_step_email),
        status = if (me.emailVerified) KycStepStatus.DONE else KycStepStatus.TODO,
        required = true,
        onClick = onVerifyEmail,
        enabled = !me.emailVerified,
    )
    // Steps are listed in backend order, each preceded by a divider, which visually separates it
    // from the email row.
    kyc.steps.forEach { step ->
        RowDivider()
        // While locked, only document steps stay openable.
        val locksRow = step.key !in VerificationUiState.DOCUMENT_STEPS && locked
        StepRow(
            title = stringResource(KycLabels.step(step.key)),
            status = step.status,
            required = step.required,
            onClick = { onOpenStep(step.key) },
            enabled = !locksRow,
        )
    }

    val next = me.flags.nextSteps
    if (NextStep.ACCEPT_LEGAL_DOCUMENTS in next) {
        RowDivider()
        // Accepting the legal documents is marked required, while the real-account and deposit
        // rows below are optional.
        StepRow(
            title = stringResource(R.string.profile_kyc_step_legal),
            status = KycStepStatus.TODO,
            required = true,
            onClick = onOpenLegal,
        )
    }
    if (NextStep.CREATE_REAL_ACCOUNT in next) {
        RowDivider()
        StepRow(
            title = stringResource(R.string.profile_kyc_step_real_account),
            status = KycStepStatus.TODO,
            required = false,
            onClick = onOpenTrade,
        )
    }
    if (NextStep.DEPOSIT in next) {
        RowDivider()
        StepRow(
            title = stringResource(R.string.profile_kyc_step_fund),
            status = KycStepStatus.TODO,
            required = false,
            onClick = onOpenFund,
        )
    }

    // The help action is always shown, whatever the level, status or lock state.
    TxButton(
        text = stringResource(R.string.profile_kyc_help),
        onClick = onContactSupport,
        variant = TxButtonVariant.TEXT,
        modifier = Modifier.padding(TxSpace.s4),
    )
}

/**
 * A single checklist row: a status icon, the title, a status line with an optional marker, and a
 * chevron that appears only when the row is enabled.
 */
@Composable
private fun StepRow(
    title: String,
    status: KycStepStatus,
    required: Boolean,
    onClick: () -> Unit,
    enabled: Boolean = true,
) {
    val colors = TxTheme.colors
    // The status decides the icon and tint together, so the two always match.
    val (icon, tint) = status.indicator()
    // The clickable modifier comes before the padding, so the touch target and ripple cover the
    // padded area too, at least the list-row height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = TxSize.listRow)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description; the status is still conveyed through the status
        // text below.
        Icon(icon, null, Modifier.size(TxSize.icon), tint = tint)
        Column(Modifier.weight(1f).padding(start = TxSpace.s5)) {
            Text(
                title,
                color = colors.textPrimary,
                style = TxType.bodyL,
            )
            val statusText = stringResource(KycLabels.stepStatus(status))
            Text(
                if (required) statusText else stringResource(R.string.profile_kyc_optional, statusText),
                color = if (status == KycStepStatus.TODO && enabled) colors.primaryText else colors.textTertiary,
                style = TxType.bodyS,
            )
        }
        // A disabled row has no chevron, which is the only visual sign besides the colour that it
        // cannot be opened.
        if (enabled) {
            Icon(
                Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                null,
                tint = colors.textTertiary,
            )
        }
    }
}

/**
 * Maps each step status to its icon and theme colour. Because the when is exhaustive, a new status
 * must be given an indicator here.
 */
@Composable
private fun KycStepStatus.indicator(): Pair<ImageVector, Color> {
    val colors = TxTheme.colors
    return when (this) {
        KycStepStatus.DONE -> Icons.Rounded.CheckCircle to colors.success
        KycStepStatus.PENDING -> Icons.Rounded.HourglassTop to colors.info
        KycStepStatus.REJECTED -> Icons.Rounded.Error to colors.danger
        KycStepStatus.TODO -> Icons.Rounded.RadioButtonUnchecked to colors.stroke2
    }
}
