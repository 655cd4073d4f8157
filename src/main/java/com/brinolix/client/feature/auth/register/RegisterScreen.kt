/*
 * Renders a sign-up flow driven entirely by RegisterViewModel's uiState. RegisterScreen collects
 * that state, draws a step counter and progress bar, and hands off to one of three step
 * composables chosen by state.step. Every edit and button press goes straight to a ViewModel
 * method, so the step composables keep no state of their own. The only local state is whether the
 * country picker sheet is open. System back and toolbar back share one lambda that asks the
 * ViewModel first and falls back to the discard-changes handler, while a separate mfaRequired flow
 * from the ViewModel triggers onMfaRequired.
 */
package com.brinolix.client.feature.auth.register

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.component.TxPasswordField
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.component.rememberDiscardChangesBack
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.LegalDocumentDto
import com.brinolix.client.feature.auth.R
import com.brinolix.client.feature.auth.google.ContinueWithGoogleButton
import com.brinolix.client.feature.auth.google.OrDivider
import com.brinolix.client.feature.auth.google.rememberGoogleSignIn
import com.brinolix.client.feature.auth.ui.AuthScaffold
import com.brinolix.client.feature.auth.ui.ErrorMessage
import com.brinolix.client.feature.auth.ui.FieldGap
import com.brinolix.client.feature.auth.ui.PasswordRulesList
import com.brinolix.client.feature.auth.ui.StepIntro
import com.brinolix.client.feature.auth.ui.asString

/**
 * Three-step registration form (account, personal details, confirmation). Leaving with typed
 * input goes through the discard-changes back handling.
 */
@Composable
fun RegisterScreen(
    onBack: () -> Unit,
    onOpenDocument: (String) -> Unit,
    onLogIn: () -> Unit,
    onMfaRequired: () -> Unit,
    viewModel: RegisterViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so state
    // updates pause while the screen is in the background and resume with the latest value.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Sheet visibility is pure UI, so it lives here rather than in the ViewModel; rememberSaveable
    // keeps the sheet open across configuration changes.
    var pickingCountry by rememberSaveable { mutableStateOf(false) }

    // The effect is keyed on the ViewModel only and always calls the latest `onMfaRequired`.
    val currentOnMfaRequired = rememberUpdatedState(onMfaRequired)
    LaunchedEffect(viewModel) {
        // The collection is cancelled when the screen leaves composition and restarts only if the
        // ViewModel instance changes, so each emission on mfaRequired triggers exactly one
        // callback while the screen is shown.
        viewModel.mfaRequired.collect { currentOnMfaRequired.value.invoke() }
    }

    val googleClientId = state.googleClientId
    // AccountStep's Google button calls the returned lambda; start and result are routed to the
    // ViewModel's Google handlers.
    val continueWithGoogle = rememberGoogleSignIn(
        clientId = googleClientId,
        onStart = viewModel::onGoogleStart,
        onResult = viewModel::onGoogleResult,
    )

    // Email and names use isNotBlank, so whitespace alone does not count as input, but password
    // uses isNotEmpty, so a password of only spaces does. For example, email "  " with everything
    // else empty gives typed = false, and back leaves without a prompt. A non-null googleEmail
    // counts as typed on its own. The referral code, country and checkboxes are not considered.
    val typed = state.email.isNotBlank() || state.password.isNotEmpty() ||
        state.firstName.isNotBlank() || state.lastName.isNotBlank() || state.phone.isNotBlank() ||
        state.googleEmail != null
    val leave = rememberDiscardChangesBack(typed, onBack)
    // viewModel.back() returns a Boolean, and leave() runs only when it returns false. The same
    // lambda goes to BackHandler and AuthScaffold, so toolbar back and system back behave the
    // same.
    val back = { if (!viewModel.back()) leave() }
    // Registered without an enabled flag, so it intercepts every system back while this screen is
    // composed.
    BackHandler(onBack = back)

    // The primary button calls viewModel.next on every step and only changes its label to submit
    // on CONFIRM. It is disabled while Google sign-in is loading and shows a spinner while
    // submitting.
    AuthScaffold(
        title = stringResource(R.string.auth_register_title),
        onBack = back,
        actions = {
            TxButton(
                text = stringResource(
                    if (state.step == RegisterStep.CONFIRM) R.string.auth_register_submit
                    else R.string.auth_continue,
                ),
                onClick = viewModel::next,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.googleLoading,
                loading = state.submitting,
            )
            if (state.step == RegisterStep.ACCOUNT) {
                // The switch to log-in is offered only on the first step.
                TxButton(
                    text = stringResource(R.string.auth_register_have_account),
                    onClick = onLogIn,
                    modifier = Modifier.fillMaxWidth(),
                    variant = TxButtonVariant.TEXT,
                )
            }
        },
    ) {
        // The step label and progress come from the enum's ordinal, so they follow RegisterStep's
        // declaration order. For example, PERSONAL at ordinal 1 shows "2" of stepCount.
        val stepIndex = state.step.ordinal
        val stepCount = RegisterStep.entries.size
        Text(
            text = stringResource(R.string.auth_register_step, stepIndex + 1, stepCount),
            style = TxType.labelM,
            color = TxTheme.colors.textTertiary,
        )
        // The 1f makes this float division. With three steps, PERSONAL gives (1 + 1f) / 3 ≈ 0.67,
        // whereas integer division would give 0.
        LinearProgressIndicator(
            progress = { (stepIndex + 1f) / stepCount },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = TxSpace.s3, bottom = TxSpace.s6),
            color = TxTheme.colors.primary,
            trackColor = TxTheme.colors.surface3,
        )

        // A when statement on an enum subject must be exhaustive, so adding a RegisterStep entry
        // fails compilation until it gets a branch here.
        when (state.step) {
            RegisterStep.ACCOUNT -> AccountStep(state, viewModel, continueWithGoogle)
            RegisterStep.PERSONAL -> PersonalStep(state, viewModel, onPickCountry = { pickingCountry = true })
            RegisterStep.CONFIRM -> ConfirmStep(state, viewModel, onOpenDocument)
        }

        // This screen-level error appears below whichever step is active and is separate from the
        // per-field messages in fieldErrors.
        ErrorMessage(state.error?.asString())
    }

    // The sheet is drawn outside AuthScaffold's content and only while pickingCountry is true.
    // Selecting a country forwards it and closes the sheet, while dismissing only closes it and
    // keeps any previous selection. onRetry reloads the list through the same loadCountries call
    // the country field uses.
    if (pickingCountry) {
        CountryPickerSheet(
            countries = state.countries,
            selected = state.country,
            loading = state.countriesLoading,
            error = state.countriesError?.asString(),
            onRetry = viewModel::loadCountries,
            onSelect = {
                viewModel.onCountrySelected(it)
                pickingCountry = false
            },
            onDismiss = { pickingCountry = false },
        )
    }
}

/**
 * The email and password fields are disabled while state.busy. The Google button instead checks
 * submitting, leaving loading to show its own in-flight state.
 */
@Composable
private fun AccountStep(
    state: RegisterUiState,
    viewModel: RegisterViewModel,
    onContinueWithGoogle: () -> Unit,
) {
    StepIntro(stringResource(R.string.auth_register_account_intro))

    // Shown only when a Google client id is configured.
    if (state.googleClientId != null) {
        ContinueWithGoogleButton(
            onClick = onContinueWithGoogle,
            loading = state.googleLoading,
            // Not tappable while the email/password submit is in flight.
            enabled = !state.submitting,
        )
        OrDivider()
    }
    // KeyboardType.Email, autocorrect off, and the EmailAddress content type together give an
    // email keyboard, no word replacement, and an autofill hint; ImeAction.Next moves focus on to
    // the password.
    TxTextField(
        value = state.email,
        onValueChange = viewModel::onEmailChange,
        label = stringResource(R.string.auth_email),
        error = state.fieldErrors[RegisterField.EMAIL]?.asString(),
        enabled = !state.busy,
        keyboardOptions = KeyboardOptions(
            autoCorrectEnabled = false,
            keyboardType = KeyboardType.Email,
            imeAction = ImeAction.Next,
        ),
        contentType = ContentType.EmailAddress,
    )
    FieldGap()
    // newPassword marks this as a password being created rather than recalled. onDone runs
    // viewModel::next, so the keyboard's Done key advances the step just like the bottom button.
    TxPasswordField(
        value = state.password,
        onValueChange = viewModel::onPasswordChange,
        label = stringResource(R.string.auth_password),
        error = state.fieldErrors[RegisterField.PASSWORD]?.asString(),
        enabled = !state.busy,
        isNewPassword = true,
        onDone = viewModel::next,
    )
    // PasswordRulesList receives the current password on every recomposition, so its rule list
    // tracks each keystroke.
    PasswordRulesList(state.password)
}

/**
 * There are two layouts, depending on whether a Google account supplied the email. Unlike the
 * account step, these fields take no enabled flag tied to busy.
 */
@Composable
private fun PersonalStep(
    state: RegisterUiState,
    viewModel: RegisterViewModel,
    onPickCountry: () -> Unit,
) {
    // Google's email is shown read-only.
    val googleEmail = state.googleEmail
    // Copying googleEmail into a local val lets Kotlin smart-cast it to non-null inside the
    // branch, which a property read from state would not allow.
    if (googleEmail != null) {
        StepIntro(stringResource(R.string.auth_register_google_personal_intro))
        TxTextField(
            value = googleEmail,
            onValueChange = {},
            label = stringResource(R.string.auth_email),
            helper = stringResource(R.string.auth_register_google_email),
            enabled = false,
            readOnly = true,
        )
        FieldGap()
    } else {
        StepIntro(stringResource(R.string.auth_register_personal_intro))
    }
    TxTextField(
        value = state.firstName,
        onValueChange = viewModel::onFirstNameChange,
        label = stringResource(R.string.auth_first_name),
        error = state.fieldErrors[RegisterField.FIRST_NAME]?.asString(),
        keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.Words,
            imeAction = ImeAction.Next,
        ),
        contentType = ContentType.PersonFirstName,
    )
    FieldGap()
    TxTextField(
        value = state.lastName,
        onValueChange = viewModel::onLastNameChange,
        label = stringResource(R.string.auth_last_name),
        error = state.fieldErrors[RegisterField.LAST_NAME]?.asString(),
        keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.Words,
            imeAction = ImeAction.Next,
        ),
        contentType = ContentType.PersonLastName,
    )
    // The country field below shows a validation error first and falls back to the countries load
    // error. Tapping it fetches countries only when the list is empty, so an earlier successful
    // load is reused, then opens the sheet.
    FieldGap()

    // The country picker is a tap target (not an editable field) so it gets its own accessible role.
    SelectField(
        label = stringResource(R.string.auth_country),
        value = state.country?.name,
        error = state.fieldErrors[RegisterField.COUNTRY]?.asString()
            ?: state.countriesError?.asString(),
        onClick = {
            if (state.countries.isEmpty()) viewModel.loadCountries()
            onPickCountry()
        },
    )
    FieldGap()

    // The dial code is read-only and comes from the selected country, showing empty text when none
    // is chosen. It has a fixed width, and the phone number fills the rest of the row through
    // weight(1f).
    Row {
        TxTextField(
            value = state.country?.phoneCode.orEmpty(),
            onValueChange = {},
            label = stringResource(R.string.auth_phone_code),
            enabled = false,
            readOnly = true,
            modifier = Modifier.width(PHONE_CODE_WIDTH),
        )
        TxTextField(
            value = state.phone,
            onValueChange = viewModel::onPhoneChange,
            label = stringResource(R.string.auth_phone_optional),
            error = state.fieldErrors[RegisterField.PHONE]?.asString(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Phone,
                imeAction = ImeAction.Done,
            ),
            contentType = ContentType.PhoneNumber,
            modifier = Modifier
                .weight(1f)
                .padding(start = TxSpace.s3),
        )
    }
    Text(
        text = stringResource(R.string.auth_phone_hint),
        style = TxType.bodyS,
        color = TxTheme.colors.textTertiary,
        modifier = Modifier.padding(top = TxSpace.s2),
    )
}

/**
 * This step shows a read-only summary of earlier input, then the referral code, legal documents
 * and consent checkboxes.
 */
@Composable
private fun ConfirmStep(
    state: RegisterUiState,
    viewModel: RegisterViewModel,
    onOpenDocument: (String) -> Unit,
) {
    StepIntro(stringResource(R.string.auth_register_confirm_intro))
    // A Google email takes precedence over the typed one, and the typed email is trimmed before
    // display.
    Summary(
        label = stringResource(R.string.auth_email),
        value = state.googleEmail ?: state.email.trim(),
    )
    // Each part is trimmed separately, so "  Ann " and "Lee" show as "Ann Lee". With both names
    // empty the value is a single space.
    Summary(
        label = stringResource(R.string.auth_register_name),
        value = "${state.firstName.trim()} ${state.lastName.trim()}",
    )
    Summary(label = stringResource(R.string.auth_country), value = state.country?.name.orEmpty())
    FieldGap()

    // Characters capitalization puts the keyboard in upper case, and autocorrect is off so the
    // code is not altered while typing.
    TxTextField(
        value = state.referralCode,
        onValueChange = viewModel::onReferralChange,
        label = stringResource(R.string.auth_referral_optional),
        error = state.fieldErrors[RegisterField.REFERRAL]?.asString(),
        keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.Characters,
            autoCorrectEnabled = false,
            imeAction = ImeAction.Done,
        ),
    )
    FieldGap()

    // The heading and links appear only when legalDocuments is non-empty. Each link passes the
    // document's slug, not its title, to onOpenDocument.
    if (state.legalDocuments.isNotEmpty()) {
        Text(
            text = stringResource(R.string.auth_register_documents),
            style = TxType.titleS,
            color = TxTheme.colors.textPrimary,
            modifier = Modifier.padding(vertical = TxSpace.s3),
        )
        state.legalDocuments.forEach { DocumentLink(it, onOpenDocument) }
    }

    // Only the terms row can show a field error; the marketing opt-in has no validation message.
    CheckRow(
        checked = state.acceptTerms,
        onChange = viewModel::onAcceptTermsChange,
        text = stringResource(R.string.auth_register_accept_terms),
        error = state.fieldErrors[RegisterField.TERMS]?.asString(),
    )
    CheckRow(
        checked = state.marketingOptIn,
        onChange = viewModel::onMarketingChange,
        text = stringResource(R.string.auth_register_marketing),
    )
    Text(
        text = stringResource(R.string.auth_risk_note),
        style = TxType.bodyS,
        color = TxTheme.colors.textTertiary,
        modifier = Modifier.padding(vertical = TxSpace.s4),
    )
}

/**
 * The label takes the remaining width through weight(1f), pushing the value to the end of the row
 * at its natural width.
 */
@Composable
private fun Summary(label: String, value: String) {
    Row(modifier = Modifier.padding(vertical = TxSpace.s2)) {
        Text(
            text = label,
            style = TxType.bodyM,
            color = TxTheme.colors.textTertiary,
            modifier = Modifier.weight(1f),
        )
        Text(
            text = value,
            style = TxType.bodyM,
            color = TxTheme.colors.textPrimary,
        )
    }
}

/**
 * The whole row is the click target, with a Button role and at least TxSize.minTouchTarget height.
 * The arrow has a null contentDescription, so accessibility services announce only the title.
 */
@Composable
private fun DocumentLink(document: LegalDocumentDto, onOpen: (String) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = TxSize.minTouchTarget)
            .clickable(role = Role.Button) { onOpen(document.slug) },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = document.title,
            style = TxType.bodyM,
            color = TxTheme.colors.primaryText,
            modifier = Modifier.weight(1f),
        )
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight,
            contentDescription = null,
            tint = TxTheme.colors.primaryText,
        )
    }
}

/** Row tap passes the toggle's new value to [onChange]. */
@Composable
private fun CheckRow(
    checked: Boolean,
    onChange: (Boolean) -> Unit,
    text: String,
    error: String? = null,
) {
    // The error text sits below the toggle row, outside it, so tapping the message does not flip
    // the checkbox.
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = TxSize.minTouchTarget)
                .toggleable(value = checked, role = Role.Checkbox, onValueChange = onChange),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // onCheckedChange is null so the Checkbox is not a separate click or focus target. The
            // row's toggleable handles both the tap and the checkbox semantics.
            Checkbox(
                checked = checked,
                onCheckedChange = null,
                colors = CheckboxDefaults.colors(
                    checkedColor = TxTheme.colors.primary,
                    uncheckedColor = TxTheme.colors.stroke2,
                ),
            )
            Text(
                text = text,
                style = TxType.bodyM,
                color = TxTheme.colors.textPrimary,
                modifier = Modifier.padding(start = TxSpace.s3),
            )
        }
        error?.let {
            Text(
                text = it,
                style = TxType.bodyS,
                color = TxTheme.colors.danger,
                modifier = Modifier.padding(start = TxSpace.s9),
            )
        }
    }
}

/**
 * This is a tappable field that looks like a text input but opens a picker. A non-null error turns
 * both the border and the label red, and a null value shows the select placeholder in the tertiary
 * colour.
 */
@Composable
private fun SelectField(
    label: String,
    value: String?,
    error: String?,
    onClick: () -> Unit,
) {
    Column {
        val shape = RoundedCornerShape(TxRadius.s)
        val borderColor = if (error != null) TxTheme.colors.danger else TxTheme.colors.stroke2
        // Modifier order matters here. clip comes before background so the fill follows the
        // rounded corners, and clickable comes before padding so the padded area is tappable too.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = TxSize.input)
                .clip(shape)
                .background(TxTheme.colors.surface2)
                .border(1.dp, borderColor, shape)
                .clickable(role = Role.Button, onClick = onClick)
                .padding(horizontal = TxSpace.s4, vertical = TxSpace.s3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = label,
                    style = TxType.bodyS,
                    color = if (error != null) TxTheme.colors.danger else TxTheme.colors.textTertiary,
                )
                Text(
                    text = value ?: stringResource(R.string.auth_select),
                    style = TxType.bodyL,
                    color = if (value != null) TxTheme.colors.textPrimary else TxTheme.colors.textTertiary,
                )
            }
            Icon(
                imageVector = Icons.Rounded.ArrowDropDown,
                contentDescription = null,
                tint = TxTheme.colors.textSecondary,
            )
        }
        // The message is rendered below the bordered box only when error is non-null, indented to
        // line up with the field's inner padding.
        error?.let {
            Text(
                text = it,
                style = TxType.bodyS,
                color = TxTheme.colors.danger,
                modifier = Modifier.padding(start = TxSpace.s4, top = TxSpace.s2),
            )
        }
    }
}

/** Country-code field width; the number needs the rest of the row. */
private val PHONE_CODE_WIDTH = 96.dp
