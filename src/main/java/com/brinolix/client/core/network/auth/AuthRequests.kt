/*
 * Request helpers shared by the interceptor and the authenticator: Retrofit's Invocation tag
 * identifies Unauthenticated methods, and the bearer header is set or read back.
 */
package com.brinolix.client.core.network.auth

import okhttp3.Request

import retrofit2.Invocation

fun Request.isUnauthenticated(): Boolean =
    tag(Invocation::class.java)?.method()?.isAnnotationPresent(Unauthenticated::class.java) == true

fun Request.withBearer(accessToken: String): Request =
    newBuilder().header("Authorization", "Bearer $accessToken").build()

fun Request.bearerToken(): String? =
    header("Authorization")?.removePrefix("Bearer ")
