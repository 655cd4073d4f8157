/*
 * Exchanges the stored refresh token for new tokens under one lock, which is shared by the
 * blocking, suspending and settled-read entry points. The result is persisted through
 * TokenStore.replace. A 401 from the refresh endpoint clears the store and emits EXPIRED on
 * SessionEvents. Network and other backend failures return null and keep the session.
 */
package com.brinolix.client.core.network.auth

import com.brinolix.client.core.model.AuthTokensDto
import com.brinolix.client.core.model.RefreshRequest
import com.brinolix.client.core.network.api.RefreshApi

import java.io.IOException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Owns refresh-token rotation for the transport. Both the blocking authenticator path
 * and the coroutine callers go through the same [lock], so the backend never sees two
 * concurrent refresh calls from this client for the same tokens.
 */
@Singleton
class TokenRefresher @Inject constructor(
    private val refreshApi: RefreshApi,
    private val tokenStore: TokenStore,
    private val sessionEvents: SessionEvents,
) {
    private val lock = Any()

    /**
     * Rotates the refresh token and returns the new access token, or null when the
     * session cannot be refreshed; the authenticator gives up on null.
     *
     * @param staleAccessToken the bearer the failed request was sent with. If the
     * store already holds a different access token, another caller refreshed first
     * and its result is reused instead of burning the new refresh token.
     */
    fun refreshBlocking(staleAccessToken: String?): String? = synchronized(lock) {
        // An empty store means there is no session to refresh, so callers get null.
        val current = runBlocking { tokenStore.current() } ?: return null
        // Example: a request sent with token A fails after another thread has already rotated to
        // B. The store now holds B, so B is returned and no refresh call is made.
        if (staleAccessToken != null && current.accessToken != staleAccessToken) {
            return current.accessToken
        }
        val response = try {
            // execute() runs the call synchronously on the current thread while the lock is held,
            // so other callers wait for its outcome.
            refreshApi.refresh(RefreshRequest(current.refreshToken)).execute()
        } catch (e: IOException) {
            // Network failure: not a session event, the 401 propagates.
            return null
        }
        val tokens = response.body()
        return when {
            response.isSuccessful && tokens != null -> {
                val persisted = runBlocking {
                    // Guard against an unsynchronized writer (for example logout) that cleared
                    // or replaced the session while the blocking refresh request was running.
                    tokenStore.replace(current.refreshToken, tokens)
                }
                // When replace reports false, the new tokens are dropped and the caller gets null.
                if (persisted) tokens.accessToken else null
            }
            response.code() == 401 -> {
                // Clear only when the refresh token that was rejected is still current.
                // If something else changed the session concurrently (a forced logout or a
                // newer rotation already persisted), acting on this 401 must not destroy it.
                val storedNow = runBlocking { tokenStore.current() }
                if (storedNow?.refreshToken == current.refreshToken) {
                    runBlocking { tokenStore.clear() }
                    sessionEvents.sessionEnded(SessionEndReason.EXPIRED)
                }
                // Null is returned both when this call cleared the session and when a concurrent
                // change was left alone.
                null
            }
            else -> null // transient backend error: leave the session intact
        }
    }

    /**
     * Coroutine entry point; the blocking refresh runs on the IO dispatcher.
     */
    suspend fun refresh(staleAccessToken: String?): String? = withContext(Dispatchers.IO) {
        refreshBlocking(staleAccessToken)
    }

    /**
     * Waits behind any in-flight refresh under the same lock, then returns the current
     * tokens. Blocking work runs on the IO dispatcher.
     */
    suspend fun settledTokens(): AuthTokensDto? = withContext(Dispatchers.IO) {
        synchronized(lock) { runBlocking { tokenStore.current() } }
    }
}
