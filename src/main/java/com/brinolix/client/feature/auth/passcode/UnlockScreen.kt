/*
 * Draws the lock screen, where the user unlocks with a passcode or biometrics, or signs out after
 * a confirmation. UI state comes from UnlockViewModel, and pad input and biometric results go back
 * to it. A separate biometricRequests stream opens the system prompt through
 * BiometricPromptEffect. The sign-out dialog is controlled by a local saveable flag, and the view
 * model is only asked to sign out when the user confirms.
 */
package com.brinolix.client.feature.auth.passcode

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.auth.R
import com.brinolix.client.feature.auth.ui.asString

/** 잠금 해제 화면. */
@Composable
fun UnlockScreen(
    modifier: Modifier = Modifier,
    viewModel: UnlockViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so state changes made while the
    // screen is hidden show up when it returns.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val activity = LocalActivity.current
    // rememberSaveable keeps the dialog open across configuration changes and activity recreation.
    var confirmSignOut by rememberSaveable { mutableStateOf(false) }

    // Keyed on the view model, so onShown runs once each time this enters composition, not on
    // every recomposition.
    LaunchedEffect(viewModel) { viewModel.onShown() }
    // The back press is always consumed. If there is no activity, nothing happens and the lock
    // stays in place.
    BackHandler { activity?.moveTaskToBack(true) } // 잠금 중 종료 불가 — 백그라운드만

    // Each item emitted by biometricRequests shows the prompt, and the outcome goes to
    // onBiometricSuccess or onBiometricError.
    BiometricPromptEffect(
        requests = viewModel.biometricRequests,
        subtitle = stringResource(R.string.auth_biometric_unlock_subtitle),
        onSuccess = viewModel::onBiometricSuccess,
        onError = viewModel::onBiometricError,
    )

    // verticalScroll keeps the pad and the forgot button reachable when the screen is short or the
    // font is large.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(TxTheme.colors.bg)
            .systemBarsPadding()
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(TxSpace.s9))
        Text(text = TxTheme.brandName, style = TxType.titleL, color = TxTheme.colors.primaryText)
        Spacer(Modifier.height(TxSpace.s8))

        // The pad gets only the count of entered digits, is disabled while busy, and shows no
        // biometric action when onBiometric is null.
        PasscodePad(
            title = stringResource(R.string.auth_unlock_title),
            enteredCount = state.enteredCount,
            onDigit = viewModel::onDigit,
            onDelete = viewModel::onDelete,
            message = state.message?.asString(),
            isError = state.isError,
            enabled = !state.busy,
            onBiometric = if (state.biometricEnabled) viewModel::requestBiometric else null,
        )

        Spacer(Modifier.height(TxSpace.s5))
        // Only opens the confirmation dialog. Nothing is signed out yet.
        TxButton(
            text = stringResource(R.string.auth_unlock_forgot),
            onClick = { confirmSignOut = true },
            variant = TxButtonVariant.TEXT,
        )
        Spacer(Modifier.height(TxSpace.s5))
    }

    if (confirmSignOut) {
        // Tapping outside or pressing back clears the flag without signing out. Confirming clears
        // it before calling signOut.
        AlertDialog(
            onDismissRequest = { confirmSignOut = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmSignOut = false
                    viewModel.signOut()
                }) { Text(stringResource(R.string.auth_unlock_forgot_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { confirmSignOut = false }) {
                    Text(stringResource(R.string.auth_unlock_forgot_dismiss))
                }
            },
            title = { Text(stringResource(R.string.auth_unlock_forgot_title)) },
            text = { Text(stringResource(R.string.auth_unlock_forgot_body)) },
            containerColor = TxTheme.colors.surface2,
        )
    }
}
