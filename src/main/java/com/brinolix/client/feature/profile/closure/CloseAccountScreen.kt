/*
 * Renders the account closure screen from the view model's UI state. The body shows one of four
 * things: a loading indicator, a load error with retry, a read-only view of a pending request, or
 * the editable closure form. The bottom bar is built separately from the same state. While a
 * request is pending it offers cancellation; otherwise it offers a destructive submit button gated
 * by canSubmit. Every form edit goes straight to a view model callback and comes back as new
 * state, so these composables keep no state of their own.
 */
package com.brinolix.client.feature.profile.closure

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.AccountClosureDto
import com.brinolix.client.core.model.AccountClosureStatus
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.ui.ChoiceRow
import com.brinolix.client.feature.profile.ui.ErrorBox
import com.brinolix.client.feature.profile.ui.FormError
import com.brinolix.client.feature.profile.ui.InfoCard
import com.brinolix.client.feature.profile.ui.InfoTone
import com.brinolix.client.feature.profile.ui.LoadingBox
import com.brinolix.client.feature.profile.ui.ProfileFormat
import com.brinolix.client.feature.profile.ui.ProfileScaffold
import com.brinolix.client.feature.profile.ui.SectionHeader
import com.brinolix.client.feature.profile.ui.ToggleRow
import com.brinolix.client.feature.profile.ui.asString

/** Закрытие счёта: причина, удаление персональных данных и подтверждение. */
@Composable
fun CloseAccountScreen(
    onBack: () -> Unit,
    viewModel: CloseAccountViewModel = hiltViewModel(),
) {
    // Each new state emitted while the lifecycle is at least started triggers recomposition;
    // collection pauses below that.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val closure = state.closure

    // Кнопки внизу показываются только после успешной загрузки
    val actions: (@Composable ColumnScope.() -> Unit)? =
        if (!state.loading && state.loadError == null) {
            // Both branches put the same state.error above their button; only the action, style
            // and busy flag differ.
            if (state.pending) {
                {
                    FormError(state.error?.asString())
                    TxButton(
                        text = stringResource(R.string.profile_closure_cancel),
                        onClick = viewModel::cancelRequest,
                        modifier = Modifier.fillMaxWidth(),
                        variant = TxButtonVariant.OUTLINE,
                        loading = state.cancelling,
                    )
                }
            } else {
                {
                    FormError(state.error?.asString())
                    TxButton(
                        text = stringResource(R.string.profile_closure_submit),
                        onClick = viewModel::submit,
                        modifier = Modifier.fillMaxWidth(),
                        variant = TxButtonVariant.DESTRUCTIVE,
                        enabled = state.canSubmit,
                        loading = state.submitting,
                    )
                }
            }
        } else {
            // A null bottom bar hides all actions while data is loading or after the load failed,
            // so nothing can be submitted or cancelled without loaded data.
            null
        }

    ProfileScaffold(
        title = stringResource(R.string.profile_close_account),
        onBack = onBack,
        bottomBar = actions,
    ) {
        when {
            state.loading -> LoadingBox()
            // The delegated state property gives no smart cast, so the non-null is asserted after
            // the check in this branch condition.
            state.loadError != null -> ErrorBox(
                message = state.loadError!!.asString(),
                onRetry = viewModel::load,
            )
            // A pending flag with no closure object falls through to the form branch.
            state.pending && closure != null -> PendingClosure(closure)
            else -> ClosureForm(state, viewModel)
        }
    }
}

@Composable
private fun PendingClosure(closure: AccountClosureDto) {
    Column(Modifier.padding(horizontal = TxSpace.gutter)) {
        // The request's createdAt is formatted by ProfileFormat.dateTime and inserted as the
        // argument of the body string.
        InfoCard(
            text = stringResource(R.string.profile_closure_pending_body, ProfileFormat.dateTime(closure.createdAt)),
            tone = InfoTone.WARNING,
            title = stringResource(R.string.profile_closure_pending_title),
        )
        // The deletion note appears only when the stored request asked for personal data to be
        // removed.
        if (closure.deletePersonalData) {
            Text(
                text = stringResource(R.string.profile_closure_pending_delete),
                modifier = Modifier.padding(top = TxSpace.s4),
                color = TxTheme.colors.textTertiary,
                style = TxType.bodyS,
            )
        }
    }
}

@Composable
private fun ClosureForm(state: CloseAccountUiState, viewModel: CloseAccountViewModel) {
    Column(Modifier.padding(horizontal = TxSpace.gutter)) {
        // With no previous request closure is null, the comparison fails, and no card is shown; a
        // rejected request adds this note above the form.
        if (state.closure?.status == AccountClosureStatus.REJECTED) {
            InfoCard(
                text = stringResource(R.string.profile_closure_rejected),
                modifier = Modifier.padding(bottom = TxSpace.s4),
                tone = InfoTone.INFO,
            )
        }

        InfoCard(
            text = stringResource(R.string.profile_closure_consequences),
            tone = InfoTone.DANGER,
            title = stringResource(R.string.profile_closure_consequences_title),
        )
        Text(
            text = stringResource(R.string.profile_closure_alternative),
            modifier = Modifier.padding(top = TxSpace.s5),
            color = TxTheme.colors.textSecondary,
            style = TxType.bodyM,
        )
    }

    SectionHeader(stringResource(R.string.profile_closure_reason))
    // One row per enum entry in declaration order; since each row compares against the single
    // state.reason, at most one is selected.
    ClosureReason.entries.forEach { reason ->
        ChoiceRow(
            title = stringResource(reason.labelRes()),
            selected = state.reason == reason,
            onSelect = { viewModel.onReason(reason) },
        )
    }

    Column(Modifier.padding(horizontal = TxSpace.gutter)) {
        Spacer(Modifier.height(TxSpace.s4))
        // Multi-line free text with at least three visible lines; every change is passed to
        // onComment and returns through state.comment.
        TxTextField(
            value = state.comment,
            onValueChange = viewModel::onComment,
            label = stringResource(R.string.profile_closure_comment),
            singleLine = false,
            minLines = 3,
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
        )
    }

    // The switch reflects state.deletePersonalData and reports each change to onDeleteData, which
    // feeds the flag sent with the request.
    ToggleRow(
        title = stringResource(R.string.profile_closure_delete_data),
        checked = state.deletePersonalData,
        onCheckedChange = viewModel::onDeleteData,
        subtitle = stringResource(R.string.profile_closure_delete_data_hint),
    )

    Column(Modifier.padding(horizontal = TxSpace.gutter)) {
        // The word "CLOSE" is passed as the label's format argument so the user sees what to type;
        // upper-case input and no autocorrect help enter it exactly.
        TxTextField(
            value = state.confirmation,
            onValueChange = viewModel::onConfirmation,
            label = stringResource(R.string.profile_closure_confirm_label, "CLOSE"),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Characters,
                autoCorrectEnabled = false,
                imeAction = ImeAction.Done,
            ),
        )
        // Leaves trailing space after the last field at the end of the form.
        Spacer(Modifier.height(TxSpace.s7))
    }
}

/**
 * The when covers every entry with no else branch, so a new ClosureReason entry will not compile
 * until it gets a label here.
 */
private fun ClosureReason.labelRes(): Int = when (this) {
    ClosureReason.FEES -> R.string.profile_closure_reason_fees
    ClosureReason.MISSING_FEATURES -> R.string.profile_closure_reason_features
    ClosureReason.APP_PROBLEMS -> R.string.profile_closure_reason_app
    ClosureReason.OTHER_BROKER -> R.string.profile_closure_reason_broker
    ClosureReason.STOP_TRADING -> R.string.profile_closure_reason_stop
    ClosureReason.OTHER -> R.string.profile_closure_reason_other
}
