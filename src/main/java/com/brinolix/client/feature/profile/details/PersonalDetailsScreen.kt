/*
 * Renders the profile's personal-details screen from the state of a Hilt-provided
 * PersonalDetailsViewModel. The state is collected with lifecycle awareness and drives three
 * cases: a loaded profile shows DetailsContent, an error shows ErrorBox with a retry, and anything
 * else shows a loader. Taps on the name and phone rows only call viewModel.edit. The open sheet is
 * chosen by state.editor, and its fields, save button and error all read from and write back to
 * the same view model. DetailRow draws each labelled value with an optional verification chip and
 * up to two trailing text buttons.
 */
package com.brinolix.client.feature.profile.details

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DeleteForever
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.VerifiedUser
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.StatusTone
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.MeDto
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.labelRes
import com.brinolix.client.feature.profile.ui.ErrorBox
import com.brinolix.client.feature.profile.ui.FormError
import com.brinolix.client.feature.profile.ui.LoadingBox
import com.brinolix.client.feature.profile.ui.ProfileFormat
import com.brinolix.client.feature.profile.ui.ProfileScaffold
import com.brinolix.client.feature.profile.ui.RowDivider
import com.brinolix.client.feature.profile.ui.SectionHeader
import com.brinolix.client.feature.profile.ui.SettingsRow
import com.brinolix.client.feature.profile.ui.asString
import com.brinolix.client.feature.profile.verification.KycLabels

/**
 * Личные данные. Имя и телефон правятся прямо здесь, в bottom sheet. Подтверждение телефона выключено.
 */
@Composable
fun PersonalDetailsScreen(
    onBack: () -> Unit,
    onVerifyEmail: () -> Unit,
    onVerifyPhone: () -> Unit,
    onOpenVerification: () -> Unit,
    onOpenDocuments: () -> Unit,
    onCloseAccount: () -> Unit,
    viewModel: PersonalDetailsViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED. Every new uiState value recomposes
    // both the scaffold content and the editor sheet below.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    val title = stringResource(R.string.profile_personal_title)
    ProfileScaffold(title = title, onBack = onBack) {
        val me = state.me
        val error = state.error
        // me is checked before error, so a profile that has already loaded stays on screen even if
        // error is set later. The loader appears only when both are null.
        when {
            me != null -> {
                // Falls back to the raw code when no country matches, for example while
                // state.countries is still empty or the code is absent from the list. In that case
                // a code of "DE" is shown as "DE".
                val countryName = state.countries.firstOrNull { it.code == me.countryCode }?.name ?: me.countryCode
                DetailsContent(
                    me = me,
                    countryName = countryName,
                    canEditName = state.canEditName,
                    onEditName = { viewModel.edit(DetailsEditor.NAME) },
                    onEditPhone = { viewModel.edit(DetailsEditor.PHONE) },
                    onVerifyEmail = onVerifyEmail,
                    onVerifyPhone = onVerifyPhone,
                    onOpenVerification = onOpenVerification,
                    onOpenDocuments = onOpenDocuments,
                    onCloseAccount = onCloseAccount,
                )
            }
            // The retry button calls viewModel.refresh. Which branch renders next depends on the me
            // and error values it produces.
            error != null -> ErrorBox(error.asString(), viewModel::refresh)
            else -> LoadingBox()
        }
    }

    // Редактор имени или телефона — bottom sheet с действием «Сохранить».
    when (state.editor) {
        // The sheet sits outside ProfileScaffold's content lambda, so it is driven only by
        // state.editor and not by which content branch is showing. Save is disabled while
        // state.saving is true, so a second tap cannot start another save.
        DetailsEditor.NAME -> TxBottomSheet(
            onDismiss = viewModel::dismissEditor,
            title = stringResource(R.string.profile_edit_name),
            primaryLabel = stringResource(R.string.profile_save),
            onPrimary = viewModel::save,
            primaryEnabled = !state.saving,
        ) {
            // The field holds no text of its own. Each keystroke goes to onFirstNameChange, and
            // what appears is whatever state.firstName holds after the view model handles it.
            TxTextField(
                value = state.firstName,
                onValueChange = viewModel::onFirstNameChange,
                label = stringResource(R.string.profile_first_name),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Words,
                    imeAction = ImeAction.Next,
                ),
                contentType = ContentType.PersonFirstName,
            )
            Spacer(Modifier.height(TxSpace.s4))
            TxTextField(
                value = state.lastName,
                onValueChange = viewModel::onLastNameChange,
                label = stringResource(R.string.profile_last_name),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Words,
                    imeAction = ImeAction.Done,
                ),
                contentType = ContentType.PersonLastName,
            )
            // This hint appears in the name sheet only, under both fields and above any save
            // error.
            Text(
                text = stringResource(R.string.profile_edit_name_hint),
                style = TxType.bodyS,
                color = TxTheme.colors.textTertiary,
                modifier = Modifier.padding(top = TxSpace.s3),
            )
            // state.editError is shared by both sheets, so the same error source feeds the name
            // and phone editors.
            FormError(state.editError?.asString())
        }

        DetailsEditor.PHONE -> TxBottomSheet(
            onDismiss = viewModel::dismissEditor,
            title = stringResource(R.string.profile_edit_phone),
            primaryLabel = stringResource(R.string.profile_save),
            onPrimary = viewModel::save,
            primaryEnabled = !state.saving,
        ) {
            // The phone keyboard and PhoneNumber content type let the system offer digits and
            // autofill. The value still round-trips through onPhoneChange and state.phone.
            TxTextField(
                value = state.phone,
                onValueChange = viewModel::onPhoneChange,
                label = stringResource(R.string.profile_phone),
                placeholder = stringResource(R.string.profile_phone_hint),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Phone,
                    imeAction = ImeAction.Done,
                ),
                contentType = ContentType.PhoneNumber,
            )
            FormError(state.editError?.asString())
        }

        // A null editor draws no sheet, which is the resting state after dismissEditor.
        null -> Unit
    }
}

/**
 * Lays out the detail rows of a loaded MeDto, then the verification section and the account
 * section. Every tap is forwarded through the callbacks it receives and is never handled here.
 */
@Composable
private fun DetailsContent(
    me: MeDto,
    countryName: String,
    canEditName: Boolean,
    onEditName: () -> Unit,
    onEditPhone: () -> Unit,
    onVerifyEmail: () -> Unit,
    onVerifyPhone: () -> Unit,
    onOpenVerification: () -> Unit,
    onOpenDocuments: () -> Unit,
    onCloseAccount: () -> Unit,
) {
    Column {
        // Trimming drops the gap when a part is empty. For example, "Anna" with an empty last name
        // becomes "Anna " and then "Anna". The Edit button appears only when canEditName is true.
        DetailRow(
            label = stringResource(R.string.profile_name),
            value = "${me.firstName} ${me.lastName}".trim(),
            action = if (canEditName) stringResource(R.string.profile_edit) else null,
            onAction = onEditName,
        )
        RowDivider()
        // Passing emailVerified as verified always gives this row a chip. The Verify button shows
        // only while the email is unverified.
        DetailRow(
            label = stringResource(R.string.profile_email),
            value = me.email,
            verified = me.emailVerified,
            action = if (!me.emailVerified) stringResource(R.string.profile_verify) else null,
            onAction = onVerifyEmail,
        )
        RowDivider()
        // A null phone shows placeholder text and an Add label instead of Edit. Both cases open
        // the same phone editor.
        DetailRow(
            label = stringResource(R.string.profile_phone),
            value = me.phone ?: stringResource(R.string.profile_phone_none),
            action = stringResource(if (me.phone == null) R.string.profile_add else R.string.profile_edit),
            onAction = onEditPhone,
            secondaryAction = if (PHONE_VERIFICATION && me.phone != null && !me.phoneVerified) {
                stringResource(R.string.profile_verify)
            } else {
                null
            },
            onSecondaryAction = onVerifyPhone,
        )
        RowDivider()
        // Country and referral code get no action, so these rows have no trailing buttons.
        DetailRow(label = stringResource(R.string.profile_country), value = countryName)
        RowDivider()
        DetailRow(label = stringResource(R.string.profile_referral_code), value = me.referralCode)
        RowDivider()
        // The createdAt value is shown only through ProfileFormat.date.
        DetailRow(
            label = stringResource(R.string.profile_member_since),
            value = ProfileFormat.date(me.createdAt),
        )
        // Here the subtitle shows the KYC status label and the value shows the level label. Both
        // are resolved from string resources.
        SectionHeader(stringResource(R.string.profile_menu_verification))
        SettingsRow(
            title = stringResource(R.string.profile_level_title),
            subtitle = stringResource(KycLabels.status(me.kyc.status)),
            value = stringResource(me.kyc.level.labelRes()),
            icon = Icons.Rounded.VerifiedUser,
            onClick = onOpenVerification,
        )
        RowDivider()
        SettingsRow(
            title = stringResource(R.string.profile_documents_title),
            subtitle = stringResource(R.string.profile_documents_row_hint),
            icon = Icons.Rounded.Description,
            onClick = onOpenDocuments,
        )
        // The close-account row is the only one tinted with the danger color.
        SectionHeader(stringResource(R.string.profile_section_account))
        SettingsRow(
            title = stringResource(R.string.profile_close_account),
            subtitle = stringResource(R.string.profile_close_account_hint),
            icon = Icons.Rounded.DeleteForever,
            iconTint = TxTheme.colors.danger,
            onClick = onCloseAccount,
        )
    }
}

/**
 * Draws a label above a value, with optional trailing buttons. A null verified draws no chip, true
 * gives a SUCCESS chip and false gives a WARNING chip. A null action or secondaryAction omits that
 * button, and their callbacks default to no-ops.
 */
@Composable
private fun DetailRow(
    label: String,
    value: String,
    verified: Boolean? = null,
    action: String? = null,
    onAction: () -> Unit = {},
    secondaryAction: String? = null,
    onSecondaryAction: () -> Unit = {},
) {
    val colors = TxTheme.colors
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = TxSize.listRow)
            .padding(start = TxSpace.gutter, top = TxSpace.s3, end = TxSpace.s2, bottom = TxSpace.s3),
    ) {
        // The weight makes the text column take all the width the buttons leave, so the buttons
        // keep their natural size at the end of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(label, style = TxType.bodyS, color = colors.textTertiary)
            Text(value, style = TxType.bodyL, color = colors.textPrimary)
            if (verified != null) {
                StatusChip(
                    text = stringResource(
                        if (verified) R.string.profile_verified else R.string.profile_not_verified,
                    ),
                    tone = if (verified) StatusTone.SUCCESS else StatusTone.WARNING,
                    modifier = Modifier.padding(top = TxSpace.s2),
                )
            }
        }
        // The secondary button is placed before the primary one, so when both appear the primary
        // action sits at the far end.
        if (secondaryAction != null) {
            TextButton(onClick = onSecondaryAction) {
                Text(secondaryAction, color = colors.primaryText)
            }
        }
        if (action != null) {
            TextButton(onClick = onAction) {
                Text(action, color = colors.primaryText)
            }
        }
    }
}

// Подтверждение телефона выключено: строка телефона не показывает «Подтвердить».
private const val PHONE_VERIFICATION = false
