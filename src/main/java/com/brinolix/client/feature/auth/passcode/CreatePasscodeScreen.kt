/*
 * Drives the screen for setting up or changing a passcode, followed by an optional biometric step.
 * CreatePasscodeScreen connects a view model to stateless UI: it collects uiState, starts the view
 * model once, forwards its finished events to the caller and passes biometric prompt requests and
 * results back and forth. CreatePasscodeContent then shows one of three things based on that
 * state: a loading spinner, the biometric offer, or a passcode pad whose prompt depends on the
 * stage. User input goes back only through callbacks, so the content composables keep no state
 * beyond scroll position.
 */
package com.brinolix.client.feature.auth.passcode

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Fingerprint
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.component.TxTopBar
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.auth.R
import com.brinolix.client.feature.auth.ui.asString

@Composable
fun CreatePasscodeScreen(
    onBack: () -> Unit,
    onFinished: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: CreatePasscodeViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the UI
    // stops reading the state when it goes to the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // rememberUpdatedState lets the long-running effect below call whatever onFinished the caller
    // passed most recently, without restarting that effect when the lambda changes.
    val currentOnFinished by rememberUpdatedState(onFinished)
    // The effect is keyed on the view model, so start() runs once per view model instance and not
    // on every recomposition. start() has to come first, because collect suspends for as long as
    // the effect lives, and each finished emission calls onFinished.
    LaunchedEffect(viewModel) {
        viewModel.start()
        viewModel.finished.collect { currentOnFinished() }
    }
    // This passes the view model's biometric request stream and result handlers to the prompt
    // effect. The enrol subtitle string is resolved here, in composition.
    BiometricPromptEffect(
        requests = viewModel.biometricRequests,
        subtitle = stringResource(R.string.auth_biometric_enroll_subtitle),
        onSuccess = viewModel::onBiometricSuccess,
        onError = viewModel::onBiometricError,
    )

    // The content receives only state and method references, so it can be previewed or tested
    // without a view model.
    CreatePasscodeContent(
        state = state,
        onBack = onBack,
        onDigit = viewModel::onDigit,
        onDelete = viewModel::onDelete,
        onEnableBiometric = viewModel::enableBiometric,
        onSkipBiometric = viewModel::skipBiometric,
        modifier = modifier,
    )
}

@Composable
fun CreatePasscodeContent(
    state: CreatePasscodeUiState,
    onBack: () -> Unit,
    onDigit: (Char) -> Unit,
    onDelete: () -> Unit,
    onEnableBiometric: () -> Unit,
    onSkipBiometric: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(TxTheme.colors.bg)
            .systemBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The changing flag picks the title, so the same screen serves both first-time setup and a
        // passcode change.
        TxTopBar(
            title = stringResource(
                if (state.changing) R.string.auth_passcode_change_title
                else R.string.auth_passcode_setup_title
            ),
            onBack = onBack,
        )
        // Until the state is ready, only the top bar and a centred spinner are shown.
        // return@Column leaves the Column's content lambda, so nothing below it is composed.
        if (!state.ready) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            return@Column
        }
        // BIOMETRIC_OFFER swaps the pad for the offer. Every other stage falls into the shared pad
        // layout.
        when (state.stage) {
            PasscodeStage.BIOMETRIC_OFFER -> BiometricOffer(
                busy = state.busy,
                message = state.message?.asString(),
                onEnable = onEnableBiometric,
                onSkip = onSkipBiometric,
            )
            else -> {
                // verticalScroll lets the intro, pad and hint scroll when they are taller than the
                // space below the top bar.
                Column(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The intro text appears only on the NEW stage of first-time setup. When
                    // changing is true and the stage is NEW, no intro is shown.
                    if (!state.changing && state.stage == PasscodeStage.NEW) {
                        Text(
                            text = stringResource(R.string.auth_passcode_setup_intro),
                            style = TxType.bodyM,
                            color = TxTheme.colors.textSecondary,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s4),
                        )
                    }
                    Spacer(Modifier.height(TxSpace.s7))
                    // The prompt maps CURRENT to "enter current" and CONFIRM to "confirm". Any
                    // other stage, which in practice is NEW, gets "enter new".
                    val prompt = when (state.stage) {
                        PasscodeStage.CURRENT -> R.string.auth_passcode_enter_current
                        PasscodeStage.CONFIRM -> R.string.auth_passcode_confirm
                        else -> R.string.auth_passcode_enter_new
                    }
                    // The pad receives only the number of digits entered, never the digits
                    // themselves. The optional message is shown as its hint, isError controls the
                    // error styling, and input is disabled while busy is true.
                    PasscodePad(
                        title = stringResource(prompt),
                        enteredCount = state.enteredCount,
                        onDigit = onDigit,
                        onDelete = onDelete,
                        message = state.message?.asString(),
                        isError = state.isError,
                        enabled = !state.busy,
                    )
                    Spacer(Modifier.height(TxSpace.s7))
                }
            }
        }
    }
}

/**
 * This composable is a stateless biometric offer. The caller decides what enable and skip do and
 * when busy or message changes.
 */
@Composable
private fun BiometricOffer(
    busy: Boolean,
    message: String?,
    onEnable: () -> Unit,
    onSkip: () -> Unit,
) {
    Column(
        Modifier
            .fillMaxSize()
            .padding(TxSpace.gutter),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier
                .size(96.dp)
                .clip(CircleShape)
                .background(TxTheme.colors.primaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Rounded.Fingerprint,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = TxTheme.colors.primaryText,
            )
        }
        Spacer(Modifier.height(TxSpace.s7))
        Text(
            text = stringResource(R.string.auth_biometric_offer_title),
            style = TxType.headline,
            color = TxTheme.colors.textPrimary,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(TxSpace.s4))
        Text(
            text = stringResource(R.string.auth_biometric_offer_body),
            style = TxType.bodyM,
            color = TxTheme.colors.textSecondary,
            textAlign = TextAlign.Center,
        )
        // A message, such as a biometric error passed in by the caller, appears under the body
        // text in the danger colour. Nothing is shown when it is null.
        if (message != null) {
            Text(
                text = message,
                style = TxType.bodyM,
                color = TxTheme.colors.danger,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = TxSpace.s5),
            )
        }
        Spacer(Modifier.height(TxSpace.s8))
        // While busy, the enable button shows its loading state.
        TxButton(
            text = stringResource(R.string.auth_biometric_offer_enable),
            onClick = onEnable,
            modifier = Modifier.fillMaxWidth(),
            loading = busy,
        )
        Spacer(Modifier.height(TxSpace.s3))
        // Skip is disabled while busy, so the user cannot skip while a biometric request is still
        // in progress.
        TxButton(
            text = stringResource(R.string.auth_biometric_offer_skip),
            onClick = onSkip,
            modifier = Modifier.fillMaxWidth(),
            variant = TxButtonVariant.TEXT,
            enabled = !busy,
        )
    }
}
