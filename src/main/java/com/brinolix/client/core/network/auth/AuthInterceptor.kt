/*
 * Adds a bearer Authorization header to outgoing requests, reading the token from TokenStore on
 * every call. Requests marked unauthenticated, or already carrying an Authorization header, pass
 * through untouched.
 */
package com.brinolix.client.core.network.auth

import javax.inject.Inject

import kotlinx.coroutines.runBlocking

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Application interceptor that injects the access token as `Authorization: Bearer`
 * on every outgoing request. Token state lives in [TokenStore]; this interceptor
 * never reuses a snapshot of the token captured at construction time.
 */
class AuthInterceptor @Inject constructor(
    private val tokenStore: TokenStore,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        if (original.isUnauthenticated() || original.header("Authorization") != null) {
            return chain.proceed(original)
        }
        // Blocks the calling thread while the stored token is read.
        val accessToken = runBlocking { tokenStore.current()?.accessToken }
        // When the store is empty or holds no token, the request goes out unchanged. A 401 on it
        // then ends at TokenAuthenticator, which gives up on requests without a bearer.
        val request = if (accessToken != null) original.withBearer(accessToken) else original
        return chain.proceed(request)
    }
}
