/*
 * On a 401, asks TokenRefresher for a new access token and resends the failed request with it,
 * allowing one retry per original call.
 */
package com.brinolix.client.core.network.auth

import javax.inject.Inject

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Refreshes on a 401 and retries the original request with the new access token.
 * Returning null stops authentication, which lets the 401 propagate as a terminal
 * failure instead of looping.
 */
class TokenAuthenticator @Inject constructor(
    private val tokenRefresher: TokenRefresher,
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        val failedRequest = response.request
        // A request sent without a bearer has nothing to refresh, so its 401 stands.
        val staleToken = failedRequest.bearerToken() ?: return null
        // With MAX_RETRIES = 1, the first 401 has no prior response (count 0) and gets refreshed.
        // A 401 on the retried request has count 1 and ends authentication.
        if (failedRequest.isUnauthenticated() || response.priorResponseCount() >= MAX_RETRIES) {
            return null
        }
        val freshToken = tokenRefresher.refreshBlocking(staleToken) ?: return null
        return failedRequest.withBearer(freshToken)
    }

    private fun Response.priorResponseCount(): Int {
        var count = 0
        var prior = priorResponse
        while (prior != null) {
            count++
            prior = prior.priorResponse
        }
        return count
    }

    private companion object {
        const val MAX_RETRIES = 1
    }
}
