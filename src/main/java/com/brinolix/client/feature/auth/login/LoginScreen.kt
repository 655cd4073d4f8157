/*
 * Renders the log-in form and connects it to LoginViewModel: LoginScreen collects the view model's
 * state and one-shot events and forwards user actions, while LoginContent is a stateless layout
 * driven only by a LoginUiState and callbacks. State flows from uiState into the fields and
 * buttons, and edits flow back through onEmailChange, onPasswordChange and logIn. Leaving the
 * screen always goes through caller-supplied lambdas, either directly from buttons or when
 * mfaRequired or googleSignupRequired emits. Google sign-in is built by rememberGoogleSignIn,
 * whose returned lambda becomes the Google button's click handler.
 */
package com.brinolix.client.feature.auth.login

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.component.TxPasswordField
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.feature.auth.R
import com.brinolix.client.feature.auth.gate.SignedOutNotice
import com.brinolix.client.feature.auth.google.ContinueWithGoogleButton
import com.brinolix.client.feature.auth.google.rememberGoogleSignIn
import com.brinolix.client.feature.auth.messageRes
import com.brinolix.client.feature.auth.ui.AuthScaffold
import com.brinolix.client.feature.auth.ui.FieldGap
import com.brinolix.client.feature.auth.ui.NoticeCard
import com.brinolix.client.feature.auth.ui.ErrorMessage
import com.brinolix.client.feature.auth.ui.asString

/** Log-in screen: email + password. Google sign-in is offered when the API supplies an OAuth
 *  client id. */
@Composable
fun LoginScreen(
    notice: SignedOutNotice?,
    onDismissNotice: () -> Unit,
    onBack: () -> Unit,
    onMfaRequired: () -> Unit,
    onGoogleSignupRequired: () -> Unit,
    onForgotPassword: (email: String?) -> Unit,
    onLogInWithCode: () -> Unit,
    onCreateAccount: () -> Unit,
    viewModel: LoginViewModel = hiltViewModel(),
) {
    // Because state is a delegated local, every read goes back to the underlying State, so lambdas
    // built below see the latest value when they run, not the value from when they were created.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // One-shot events, collected with the *current* callbacks via rememberUpdatedState so a
    // recomposition that swaps a lambda doesn't restart the collector. The effects are keyed on viewModel.
    val onMfa by rememberUpdatedState(onMfaRequired)
    val onGoogleSignup by rememberUpdatedState(onGoogleSignupRequired)
    // Each emission triggers one navigation callback; collection restarts only if a different view
    // model instance is passed in.
    LaunchedEffect(viewModel) { viewModel.mfaRequired.collect { onMfa() } }
    LaunchedEffect(viewModel) { viewModel.googleSignupRequired.collect { onGoogleSignup() } }

    // The client id is passed through unchanged, and onStart and onResult report the Google flow's
    // progress and outcome back to the view model.
    val continueWithGoogle = rememberGoogleSignIn(
        clientId = state.googleClientId,
        onStart = viewModel::onGoogleStart,
        onResult = viewModel::onGoogleResult,
    )
    LoginContent(
        state = state,
        notice = notice,
        onDismissNotice = onDismissNotice,
        onBack = onBack,
        onEmailChange = viewModel::onEmailChange,
        onPasswordChange = viewModel::onPasswordChange,
        onLogIn = viewModel::logIn,
        onContinueWithGoogle = continueWithGoogle,
        onForgotPassword = { onForgotPassword(state.email.trim().ifEmpty { null }) },
        onLogInWithCode = onLogInWithCode,
        onCreateAccount = onCreateAccount,
    )
}

/**
 * Holds no state of its own, so the same LoginUiState and callbacks always produce the same
 * layout.
 */
@Composable
fun LoginContent(
    state: LoginUiState,
    notice: SignedOutNotice?,
    onDismissNotice: () -> Unit,
    onBack: () -> Unit,
    onEmailChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onLogIn: () -> Unit,
    onContinueWithGoogle: () -> Unit,
    onForgotPassword: () -> Unit,
    onLogInWithCode: () -> Unit,
    onCreateAccount: () -> Unit,
) {
    // The two sign-in buttons block each other: Log in is disabled while googleLoading is set and
    // shows its spinner while loading is set.
    AuthScaffold(
        title = stringResource(R.string.auth_login_title),
        onBack = onBack,
        actions = {
            TxButton(
                text = stringResource(R.string.auth_log_in),
                onClick = onLogIn,
                enabled = !state.googleLoading,
                loading = state.loading,
                modifier = Modifier.fillMaxWidth(),
            )

            if (state.googleClientId != null) {
                // Disabled while password login is loading, so both sign-in requests can't run at
                // once.
                ContinueWithGoogleButton(
                    onClick = onContinueWithGoogle,
                    enabled = !state.loading,
                    loading = state.googleLoading,
                )
            }

            TxButton(
                text = stringResource(R.string.auth_login_no_account),
                onClick = onCreateAccount,
                variant = TxButtonVariant.TEXT,
                modifier = Modifier.fillMaxWidth(),
            )
        },
    ) {
        // The card appears only while the caller passes a notice; dismissing just calls the
        // caller, which must clear the notice for the card to go away.
        if (notice != null) {
            NoticeCard(
                text = stringResource(notice.messageRes()),
                onDismiss = onDismissNotice,
                modifier = Modifier.padding(bottom = TxSpace.s5),
            )
        }

        // Both fields lock while state.busy is set, and each shows its own validation error
        // beneath it, separate from the general error further down.
        TxTextField(
            value = state.email,
            onValueChange = onEmailChange,
            label = stringResource(R.string.auth_email),
            error = state.emailError?.asString(),
            enabled = !state.busy,
            keyboardOptions = KeyboardOptions(
                autoCorrectEnabled = false,
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next,
            ),
            contentType = ContentType.EmailAddress,
        )
        FieldGap()
        // Pressing Done on the keyboard calls the same onLogIn as the Log in button.
        TxPasswordField(
            value = state.password,
            onValueChange = onPasswordChange,
            label = stringResource(R.string.auth_password),
            error = state.passwordError?.asString(),
            enabled = !state.busy,
            imeAction = ImeAction.Done,
            onDone = onLogIn,
        )

        // A null error is passed through as null when there is nothing to report.
        ErrorMessage(state.error?.asString())

        // Its callback is the trimmed-email lambda built in LoginScreen, so this layout never
        // reads the email itself.
        TxButton(
            text = stringResource(R.string.auth_forgot_password),
            onClick = onForgotPassword,
            variant = TxButtonVariant.TEXT,
        )

        // Email one-time codes are offered only when code login is enabled.
        if (state.codeLoginEnabled) {
            TxButton(
                text = stringResource(R.string.auth_login_with_code),
                onClick = onLogInWithCode,
                variant = TxButtonVariant.TEXT,
            )
        }
    }
}
