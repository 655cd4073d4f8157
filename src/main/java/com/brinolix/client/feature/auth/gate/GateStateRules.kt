/*
 * Picks the screen the auth gate shows. startupFor turns an update offer into a Startup, and
 * gateStateOf lets Checking and UpdateRequired decide alone. Only Ready passes the GateInputs
 * through toGateState. The config helpers decide when the offer is fetched again, and
 * runsLockTimer runs the lock timer only in a Session.
 */
@file:JvmName("GateStateKt")

package com.brinolix.client.feature.auth.gate

import com.brinolix.client.core.update.UpdateOffer

/**
 * Folds the live session inputs into the [GateState] to render. The ordering matters:
 *
 * 1. signed out beats everything;
 * 2. a missing passcode while locked shows the splash;
 * 3. verify-email comes before create-passcode.
 */
fun GateInputs.toGateState(): GateState = when {
    !signedIn -> GateState.SignedOut(notice)
    // This is checked before verifyEmail, so signed in, no passcode, locked and verifyEmail true
    // gives Splash, not VerifyEmail.
    !passcodeSet && locked -> GateState.Splash
    !passcodeSet && verifyEmail -> GateState.VerifyEmail
    // Reached only when signed in with no passcode, not locked and no email to verify.
    !passcodeSet -> GateState.CreatePasscode
    else -> GateState.Session(locked)
}

/**
 * Which screen the gate shows. Only [Startup.Ready] reads the session inputs.
 */
fun gateStateOf(startup: Startup, inputs: GateInputs): GateState = when (startup) {
    // The inputs are ignored here, so the splash shows even for a signed-out user.
    Startup.Checking -> GateState.Splash
    Startup.UpdateRequired -> GateState.UpdateRequired
    Startup.Ready -> inputs.toGateState()
}

/**
 * Maps an update offer to a [Startup]: a required offer leads to [Startup.UpdateRequired].
 */
fun startupFor(offer: UpdateOffer): Startup = if (offer is UpdateOffer.Required) Startup.UpdateRequired else Startup.Ready

/**
 * Config re-check interval: 6 hours.
 */
const val CONFIG_RECHECK_AFTER_MS = 6L * 3600 * 1000

/** The [isConfigCheckDue] verdict, with [offerStale] forcing a refresh unless a check is running. */
fun shouldRefreshConfig(checkRunning: Boolean, lastCheckAt: Long?, now: Long, offerStale: Boolean): Boolean =
    !checkRunning && (offerStale || isConfigCheckDue(lastCheckAt, now))

/** Whether a config check is due: never checked, or [CONFIG_RECHECK_AFTER_MS] since the last. */
fun isConfigCheckDue(lastCheckAt: Long?, now: Long): Boolean =
    lastCheckAt == null || now - lastCheckAt >= CONFIG_RECHECK_AFTER_MS

/** True only when the inputs resolve to a [GateState.Session]. */
fun runsLockTimer(inputs: GateInputs?): Boolean = inputs?.toGateState() is GateState.Session
