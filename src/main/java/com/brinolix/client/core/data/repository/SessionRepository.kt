/*
 * Exposes the session state and performs sign-out. isSignedIn and sessionEnded pass the token
 * store's and session events' flows straight through, while signOut drives the hooks, token
 * refresher, auth API, token store and realtime client in a fixed order.
 */
package com.brinolix.client.core.data.repository

import com.brinolix.client.core.data.session.SessionTokenStore
import com.brinolix.client.core.model.LogoutRequest
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.api.AuthApi
import com.brinolix.client.core.network.auth.SessionEndReason
import com.brinolix.client.core.network.auth.SessionEvents
import com.brinolix.client.core.network.auth.TokenRefresher
import com.brinolix.client.core.network.ws.RealtimeClient

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.Json

@Singleton
class SessionRepository @Inject constructor(
    private val tokenStore: SessionTokenStore,
    private val tokenRefresher: TokenRefresher,
    private val authApi: AuthApi,
    private val realtimeClient: RealtimeClient,
    private val sessionEvents: SessionEvents,
    private val json: Json,
    private val signOutHooks: SignOutHooks,
) {
    /**
     * This is the token store's hasSession flow as it is, with no mapping or buffering added here.
     */
    val isSignedIn: Flow<Boolean> = tokenStore.hasSession

    /** The same flow as [isSignedIn], for callers that read it as a function. */
    @JvmName("isSignedInFlow")
    fun isSignedIn(): Flow<Boolean> = isSignedIn

    val sessionEnded: Flow<SessionEndReason> = sessionEvents.ended

    /**
     * Tears the session down: runs the registered sign-out hooks, sends a
     * logout request with the settled refresh token if there is one (its
     * result is ignored), then clears the local tokens and reconnects the
     * realtime client.
     */
    suspend fun signOut() {
        // Hooks run first, before any token is read or cleared, so each one finishes or times out
        // while the session is still stored locally.
        signOutHooks.run()
        val tokens = tokenRefresher.settledTokens()
        // Without settled tokens no logout request is sent, and only the local cleanup below
        // happens.
        if (tokens != null) {
            apiCall(json) { authApi.logout(LogoutRequest(refreshToken = tokens.refreshToken)) }
        }
        // Tokens are cleared before the reconnect, so the realtime client reconnects only after
        // the local session is gone.
        tokenStore.clear()
        realtimeClient.reconnect()
    }
}
