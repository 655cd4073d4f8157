/*
 * Declares the single token-refresh POST, returning a Retrofit Call rather than a suspend result.
 */
package com.brinolix.client.core.network.api

import com.brinolix.client.core.model.AuthTokensDto
import com.brinolix.client.core.model.RefreshRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Token refresh endpoint. Synchronous (`Call`) so it can be executed directly
 * rather than from a coroutine.
 */
interface RefreshApi {
    /**
     * A Call runs once; clone() it to retry.
     */
    @POST("auth/refresh")
    fun refresh(@Body body: RefreshRequest): Call<AuthTokensDto>
}
