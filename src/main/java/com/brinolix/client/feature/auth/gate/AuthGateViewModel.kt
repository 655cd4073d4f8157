/*
 * Runs the app's launch gate by combining a startup state from a config check with five merged
 * session flows into the single screen state the UI observes. The init block starts the first
 * config check. It also starts collectors that keep the lock and the tour in step with sign-in,
 * sign-out and privacy changes. Later config refreshes come from foreground returns, stale-binary
 * signals and explicit requests, and all of them pass through refreshConfigIfNeeded. A successful
 * refresh writes a new startup value and records lastConfigCheckAt.
 */
package com.brinolix.client.feature.auth.gate

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.data.preferences.AppPreferencesStore
import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.auth.SessionEndReason
import com.brinolix.client.core.update.AppUpdateManager
import com.brinolix.client.feature.auth.data.AppConfigRepository
import com.brinolix.client.feature.auth.data.AuthRepository
import com.brinolix.client.feature.auth.lock.AppLock
import com.brinolix.client.feature.auth.lock.PasscodeManager
import com.brinolix.client.feature.auth.tour.AppTourController
import com.brinolix.client.feature.auth.tour.TourState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Owns the app's launch sequence and exposes it as [GateState].
 *
 * The config check runs in parallel with a [CONFIG_TIMEOUT_MS] cap: if no answer arrives in time
 * the launch proceeds as ready, and a late answer still updates the startup state. The config is
 * re-checked when the app returns to the foreground.
 */
@HiltViewModel
class AuthGateViewModel @Inject constructor(
    private val sessionRepository: SessionRepository,
    private val passcodeManager: PasscodeManager,
    private val appLock: AppLock,
    private val appPreferences: AppPreferencesStore,
    private val notices: SessionNotices,
    private val tour: AppTourController,
    private val configRepository: AppConfigRepository,
    private val updateManager: AppUpdateManager,
    authRepository: AuthRepository,
) : ViewModel() {

    /**
     * Begins as Checking; checkAppVersion replaces it after its timeout or answer, and any later
     * successful refresh overwrites it again.
     */
    private val startup = MutableStateFlow<Startup>(Startup.Checking)

    /** The session-related gate inputs. */
    private val session: Flow<GateInputs> = combine(
        sessionRepository.isSignedIn(),
        passcodeManager.isPasscodeSet,
        authRepository.emailVerificationPending,
        appLock.locked,
        notices.notice,
    ) { signedIn, hasPasscode, emailVerificationPending, locked, notice ->
        GateInputs(signedIn, hasPasscode, emailVerificationPending, locked, notice)
    }

    /** The gate inputs, exposed so lifecycle handlers read the live value. */
    private val sessionInputs: StateFlow<GateInputs?> =
        session.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** The derived gate screen, combining the startup state with the session inputs. */
    val state: StateFlow<GateState> = combine(startup, sessionInputs.filterNotNull()) { startup, inputs ->
        gateStateOf(startup, inputs)
    }.distinctUntilChanged().stateIn(viewModelScope, SharingStarted.Eagerly, GateState.Splash)

    /** The optional welcome tour's status. */
    val tourState: StateFlow<TourState> = tour.state

    // Time of the last successful config check; null = never checked yet.
    private var lastConfigCheckAt: Long? = null
    /**
     * Handle of the most recent config job, including the one started in init;
     * refreshConfigIfNeeded reports its isActive to shouldRefreshConfig.
     */
    private var configCheck: Job? = null

    init {
        // Kick off the parallel config check (see checkAppVersion).
        configCheck = viewModelScope.launch { checkAppVersion() }

        // A signed-in session that is locked without a passcode was interrupted during setup.
        viewModelScope.launch {
            // Reads each flow's first value once, so this check runs only when the view model is
            // created.
            endInterruptedSetup()
        }

        // Keep the lock aligned with the privacy setting.
        viewModelScope.launch {
            // Only turning the setting off clears a pending lock; turning it on changes nothing
            // here.
            appPreferences.lockWhenHidden.collect { enabled ->
                if (!enabled) appLock.clearPendingLock()
            }
        }

        // Landing signed in offers the optional welcome tour.
        viewModelScope.launch {
            // distinctUntilChanged keeps repeated true emissions from offering the tour again; an
            // initial true also counts as landing signed in.
            sessionRepository.isSignedIn().distinctUntilChanged().collect { signedIn ->
                if (signedIn) tour.offerIfFirstRun()
            }
        }

        viewModelScope.launch {
            // Every sessionEnded emission signs the lock out, whatever the gate state is, and tells
            // the signed-out screens why.
            sessionRepository.sessionEnded.collect { reason ->
                appLock.signOut()
                notices.post(
                    if (reason == SessionEndReason.REVOKED) SignedOutNotice.SESSION_REVOKED
                    else SignedOutNotice.SESSION_EXPIRED,
                )
            }
        }

        viewModelScope.launch {
            // drop(1) skips the initial value, so a launch that starts signed out clears nothing;
            // for emissions true, true, false only the final false clears the pending lock.
            sessionRepository.isSignedIn().distinctUntilChanged().drop(1).collect { signedIn ->
                if (!signedIn) appLock.clearPendingLock()
            }
        }

        // A stale-binary signal triggers a config check.
        viewModelScope.launch {
            // Stale signals and explicit requests pass offerStale = true, while a foreground
            // return passes false.
            updateManager.offerStale.collect { refreshConfigIfNeeded(offerStale = true) }
        }

        // Explicit check requests.
        viewModelScope.launch {
            updateManager.checkRequests.collect { refreshConfigIfNeeded(offerStale = true) }
        }
    }

    /** Call when the app moves to the background. */
    fun onAppBackground() {
        // The value is null until the combined inputs first emit; runsLockTimer takes the nullable
        // inputs and decides that case too.
        if (runsLockTimer(sessionInputs.value)) appLock.onBackground()
    }

    /** Call when the app returns to the foreground. */
    fun onAppForeground() {
        appLock.onForeground()
        // The lock is told about the foreground before the config recheck is considered.
        recheckAppVersionIfDue()
    }

    /** Dismisses the current session notice. */
    fun dismissNotice() {
        notices.dismiss()
    }

    /** Signs out so the gate returns to the signed-out flow. */
    fun requestSignIn() {
        viewModelScope.launch {
            sessionRepository.signOut()
        }
    }

    /** Offers the optional welcome tour (see [AppTourController]) on first run. */
    fun offerTourIfFirstRun() {
        viewModelScope.launch { tour.offerIfFirstRun() }
    }

    fun startTour() = tour.start()

    fun nextTourStep(stepCount: Int) = tour.next(stepCount)

    fun finishTour() = tour.finish()

    /**
     * The parallel config check. The launch waits at most [CONFIG_TIMEOUT_MS] for an answer and
     * otherwise proceeds as ready; a later answer still replaces the startup state.
     */
    private suspend fun checkAppVersion() {
        // coroutineScope makes this method wait for the async check, so configCheck stays active
        // until even a late answer arrives.
        coroutineScope {
            val check = async { refreshConfig() }
            // withTimeoutOrNull yields null both on timeout and when the check fails in time, so
            // each case falls back to Ready; for example, an answer at 3000 ms shows Ready at 2500
            // ms.
            startup.value = withTimeoutOrNull(CONFIG_TIMEOUT_MS) { check.await() } ?: Startup.Ready
            // A late success replaces Ready; for an answer that came in time, await returns the
            // same result, so the value stays the same.
            check.await()?.let { startup.value = it }
        }
    }

    private fun recheckAppVersionIfDue() {
        refreshConfigIfNeeded(offerStale = false)
    }

    /** Starts a config refresh when [shouldRefreshConfig] allows it. */
    private fun refreshConfigIfNeeded(offerStale: Boolean) {
        val loading = configCheck
        if (!shouldRefreshConfig(
                loading?.isActive == true,
                lastConfigCheckAt,
                SystemClock.elapsedRealtime(),
                offerStale,
            )
        ) return
        configCheck = viewModelScope.launch {
            // A failed refresh returns null and leaves the startup state as it was.
            refreshConfig()?.let { startup.value = it }
        }
    }

    /**
     * Runs one config request and returns the [Startup] for the resulting update offer, or null if
     * the request failed. The check timestamp and updater state change only on success.
     */
    private suspend fun refreshConfig(): Startup? {
        // The cast gives null for any ApiResult other than Success, which returns before the
        // timestamp or updater change.
        val config = (configRepository.refresh() as? ApiResult.Success)?.data ?: run { updateManager.onCheckFailed(); return null }
        // Uses the same elapsedRealtime clock that is passed to shouldRefreshConfig, so wall-clock
        // changes do not move the interval.
        lastConfigCheckAt = SystemClock.elapsedRealtime()
        updateManager.onConfig(config.android)
        // The offer is read only after the new config has been handed to updateManager.
        return startupFor(updateManager.offer.value)
    }

    private suspend fun endInterruptedSetup() {
        val signedIn = sessionRepository.isSignedIn().first()
        val hasPasscode = passcodeManager.isPasscodeSet.first()
        // All three must hold; for example, signed in without a passcode but unlocked stays signed
        // in.
        if (signedIn && !hasPasscode && appLock.locked.value) {
            sessionRepository.signOut()
        }
    }

    private companion object {
        /** Maximum time the launch waits for the config check before proceeding. */
        const val CONFIG_TIMEOUT_MS = 2_500L
    }
}
