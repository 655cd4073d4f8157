/*
 * Turns a core-network failure into one of four outcomes the Discover screens can show, always
 * through the single factory in the companion object.
 */
package com.brinolix.client.feature.discover.data

import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.network.ApiResult

/**
 * What the Discover surface shows for a failed content call, mapped from a core-network
 * [ApiResult.Failure].
 */
sealed interface DiscoverError {
    /** Could not reach the server at all. */
    data object Network : DiscoverError

    /** Rejected by the server with an error body; [message] is empty when the body has none. */
    data class Rejected(val code: ErrorCode?, val message: String) : DiscoverError

    /** The server answered 401 Unauthorized. */
    data object SignInRequired : DiscoverError

    /** The response could not be decoded, or an HTTP error came without an error body. */
    data object Unexpected : DiscoverError

    companion object {
        fun of(failure: ApiResult.Failure): DiscoverError = when (failure) {
            is ApiResult.Failure.Network -> Network
            is ApiResult.Failure.Decoding -> Unexpected
            is ApiResult.Failure.Http -> when {
                // The 401 check runs first, so an unauthorized reply maps to SignInRequired even
                // when it carries an error body.
                failure.status == HTTP_UNAUTHORIZED -> SignInRequired
                // An error body with a null message still gives Rejected, with an empty message,
                // and its code may be null.
                failure.error != null -> Rejected(failure.error?.errorCode, failure.error?.message ?: "")
                else -> Unexpected
            }
        }

        private const val HTTP_UNAUTHORIZED = 401
    }
}
