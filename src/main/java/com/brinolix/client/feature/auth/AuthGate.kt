/*
 * The root of the signed-in/signed-out split. AuthGate collects AuthGateViewModel's gate state and
 * shows the splash, the signed-out flow with its notice, email verification, first-time passcode
 * creation, the update-required screen, or the shell. The shell stays composed while the session
 * is locked, with the unlock screen drawn over it and the tour and update prompt held back, so
 * unlocking returns to where the user was. The activity's start and stop drive the lock timer and
 * the config re-check.
 */
package com.brinolix.client.feature.auth

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.update.ui.AppUpdatePrompt
import com.brinolix.client.core.update.ui.AppUpdateRequiredScreen
import com.brinolix.client.feature.auth.flow.AuthFlow
import com.brinolix.client.feature.auth.gate.AuthGateViewModel
import com.brinolix.client.feature.auth.gate.GateState
import com.brinolix.client.feature.auth.gate.SplashScreen
import com.brinolix.client.feature.auth.passcode.CreatePasscodeScreen
import com.brinolix.client.feature.auth.passcode.UnlockScreen
import com.brinolix.client.feature.auth.register.VerifyEmailScreen
import com.brinolix.client.feature.auth.tour.AppTourHost

/**
 * Shows whatever the gate allows; [content] is the shell, given the [AppShellActions] it may call.
 */
@Composable
fun AuthGate(
    viewModel: AuthGateViewModel = hiltViewModel(),
    content: @Composable (AppShellActions) -> Unit,
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val tourState by viewModel.tourState.collectAsStateWithLifecycle()
    // Stop and start of the activity are the app leaving and returning to the foreground.
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) { viewModel.onAppBackground() }
    LifecycleEventEffect(Lifecycle.Event.ON_START) { viewModel.onAppForeground() }
    val shell = remember(viewModel) {
        AppShellActions(startAppTour = viewModel::startTour, requestSignIn = viewModel::requestSignIn)
    }

    when (val gate = state) {
        GateState.Splash -> SplashScreen()
        GateState.UpdateRequired -> AppUpdateRequiredScreen()
        is GateState.SignedOut -> AuthFlow(notice = gate.notice, onDismissNotice = viewModel::dismissNotice)
        GateState.VerifyEmail -> VerifyEmailScreen()
        // The gate moves on by itself once the passcode is stored; leaving setup signs out.
        GateState.CreatePasscode -> CreatePasscodeScreen(onBack = viewModel::requestSignIn, onFinished = {})
        is GateState.Session -> Box(Modifier.fillMaxSize()) {
            // Landing in a session offers the tour on a first run.
            LaunchedEffect(Unit) { viewModel.offerTourIfFirstRun() }
            AppTourHost(
                state = tourState,
                showTour = !gate.locked,
                onStart = viewModel::startTour,
                onNext = viewModel::nextTourStep,
                onFinish = viewModel::finishTour,
            ) {
                content(shell)
            }
            AppUpdatePrompt(enabled = !gate.locked)
            if (gate.locked) UnlockScreen()
        }
    }
}
