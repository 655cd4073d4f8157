/*
 * The outcome of one backend call as a value: the decoded body on success, or a failure that says
 * whether the server answered with an error status, the network failed, or the body could not be
 * decoded. map, flatMap and onSuccess act on a Success only and pass a Failure on unchanged, so a
 * chain of calls stops at its first failure and keeps that failure's details.
 */
package com.brinolix.client.core.network

import com.brinolix.client.core.model.ApiError
import java.io.IOException

/**
 * Result of a backend call made through [apiCall].
 */
sealed interface ApiResult<out T> {

    /** The call succeeded with [data]. */
    data class Success<out T>(val data: T) : ApiResult<T>

    /** The call failed; the subtype tells how. */
    sealed interface Failure : ApiResult<Nothing> {

        /**
         * The server answered with the non-2xx [status]; [error] is its error body, or null when
         * the body was missing or not an [ApiError].
         */
        data class Http(val status: Int, val error: ApiError?) : Failure

        /** The request did not complete: no connection, a timeout or a broken stream. */
        data class Network(val cause: IOException) : Failure

        /** A 2xx body that does not match the expected type. */
        data class Decoding(val cause: Throwable) : Failure
    }
}

/** Transforms the data of a [ApiResult.Success]; a failure is returned as it is. */
inline fun <T, R> ApiResult<T>.map(transform: (T) -> R): ApiResult<R> =
    when (this) {
        is ApiResult.Success -> ApiResult.Success(transform(data))
        is ApiResult.Failure -> this
    }

/** Chains another call on the data of a [ApiResult.Success]; a failure is returned as it is. */
inline fun <T, R> ApiResult<T>.flatMap(transform: (T) -> ApiResult<R>): ApiResult<R> =
    when (this) {
        is ApiResult.Success -> transform(data)
        is ApiResult.Failure -> this
    }

/** Runs [action] with the data of a [ApiResult.Success] and returns this result unchanged. */
inline fun <T> ApiResult<T>.onSuccess(action: (T) -> Unit): ApiResult<T> {
    if (this is ApiResult.Success) action(data)
    return this
}
