/*
 * Keeps a list of suspend hooks that is safe to use from many threads. On sign-out it runs them
 * one after another in the order they were added.
 */
package com.brinolix.client.core.data.repository

import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.withTimeoutOrNull

/**
 * Hooks that run, each bounded by a short timeout, before the session's
 * credentials are cleared on sign-out. Callers register them via [add].
 */
@Singleton
class SignOutHooks @Inject constructor() {
    /**
     * A copy-on-write list lets add run on any thread while run walks a snapshot, so a hook added
     * during a run is not called by that run.
     */
    private val hooks = CopyOnWriteArrayList<suspend () -> Unit>()

    fun add(hook: suspend () -> Unit) {
        hooks.add(hook)
    }

    internal suspend fun run() {
        // Cancellation propagates; any other failure of a hook is ignored so the
        // remaining hooks still run.
        for (hook in hooks) {
            try {
                // On timeout withTimeoutOrNull returns null instead of throwing, so a hook slower
                // than 3 seconds is dropped and the next one starts. Three hooks can therefore
                // take up to about 9 seconds.
                withTimeoutOrNull(TIMEOUT_MS) { hook() }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
            }
        }
    }

    private companion object {
        const val TIMEOUT_MS = 3_000L
    }
}
