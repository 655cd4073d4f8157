/*
 * Runs one Retrofit call and turns its outcome into an ApiResult: the body on success, the status
 * with the decoded ApiError body for a non-2xx answer, Network for an IOException and Decoding for
 * a body that does not deserialize. Cancellation and any other exception pass through.
 */
package com.brinolix.client.core.network

import com.brinolix.client.core.model.ApiError
import java.io.IOException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import retrofit2.HttpException

/**
 * Calls [block] and wraps its result. An error body is read as a bare [ApiError] with [json]; a
 * body that is empty or of another shape gives `Http(status, null)`.
 */
suspend fun <T> apiCall(json: Json, block: suspend () -> T): ApiResult<T> =
    try {
        ApiResult.Success(block())
    } catch (e: HttpException) {
        ApiResult.Failure.Http(e.code(), e.response()?.errorBody()?.string()?.let { decodeError(json, it) })
    } catch (e: IOException) {
        ApiResult.Failure.Network(e)
    } catch (e: SerializationException) {
        ApiResult.Failure.Decoding(e)
    }

private fun decodeError(json: Json, body: String): ApiError? =
    try {
        json.decodeFromString(ApiError.serializer(), body)
    } catch (_: SerializationException) {
        null
    } catch (_: IllegalArgumentException) {
        null
    }
