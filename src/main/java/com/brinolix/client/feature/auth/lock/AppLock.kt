/*
 * Holds whether the signed-in session is locked behind the passcode. A fresh process starts
 * locked, so a stored session opens on the unlock screen; a sign-in or a correct passcode unlocks
 * it. Going to the background starts a pending lock that locks the app when it comes back after
 * LOCK_AFTER_MS; clearPendingLock and signOut drop a pending lock.
 */
package com.brinolix.client.feature.auth.lock

import android.os.SystemClock
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The app-wide lock state behind the unlock screen. Time in the background is measured on the
 * elapsedRealtime clock, so changing the wall clock moves nothing.
 */
@Singleton
class AppLock @Inject constructor() {

    private val _locked = MutableStateFlow(true)

    /** True while the session must be unlocked before the shell is usable. */
    val locked: StateFlow<Boolean> = _locked.asStateFlow()

    // When the app went to the background with a lock pending; null when none is pending.
    private var backgroundedAt: Long? = null

    /** Releases the lock, after a sign-in or a correct passcode or biometric. */
    fun unlock() {
        backgroundedAt = null
        _locked.value = false
    }

    /** Starts the lock timer as the app leaves the foreground. */
    fun onBackground() {
        backgroundedAt = SystemClock.elapsedRealtime()
    }

    /** Locks when the app was in the background for at least [LOCK_AFTER_MS]. */
    fun onForeground() {
        val since = backgroundedAt ?: return
        backgroundedAt = null
        if (SystemClock.elapsedRealtime() - since >= LOCK_AFTER_MS) _locked.value = true
    }

    /** Drops a pending lock without changing the current state. */
    fun clearPendingLock() {
        backgroundedAt = null
    }

    /** The session is gone: nothing is left to lock. */
    fun signOut() {
        backgroundedAt = null
        _locked.value = false
    }

    private companion object {
        /** Five minutes in the background lock the app (the passcode settings screen says so). */
        const val LOCK_AFTER_MS = 5 * 60_000L
    }
}
