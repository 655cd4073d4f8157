/*
 * Sorts a failed API call into one of four trade outcomes. Callers pass an ApiResult.Failure to of
 * for general requests, or to ofOrder for order submissions. ofOrder runs of first and then
 * rewrites its result, so both paths share one conversion of HTTP error bodies into Rejected. An
 * Http failure whose error body is null becomes Unexpected.
 */
package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.network.ApiResult

/**
 * The trade feature's classification of why a request failed.
 */
sealed interface TradeError {
    /** The request failed at the transport level; no answer came from the server. */
    data object Network : TradeError

    /**
     * The order may have reached the server: either the transport failed or the server answered
     * with one of [Companion.UNCONFIRMED_CODES], so acceptance cannot be told from the answer.
     */
    data object Unconfirmed : TradeError

    /**
     * The server understood and rejected the request. [message] is the server's own; [details]
     * carry the messages of the server's error details.
     */
    data class Rejected(
        val code: ErrorCode?,
        val message: String,
        val details: List<String> = emptyList(),
    ) : TradeError

    /** Anything unclassifiable. */
    data object Unexpected : TradeError

    /**
     * The set is checked through the code extension property, which returns null for anything but
     * Rejected, so only Rejected results can match it.
     */
    companion object {
        /**
         * Codes that leave an order's outcome ambiguous: CONFLICT cannot tell whether the order was
         * accepted, and IDEMPOTENCY_KEY_REUSED means a request with this key is already known.
         * Only applied by [ofOrder].
         */
        private val UNCONFIRMED_CODES = setOf(ErrorCode.CONFLICT, ErrorCode.IDEMPOTENCY_KEY_REUSED)

        /**
         * Map a transport [ApiResult.Failure] for ANY request. Use [ofOrder] for
         * order submission, where the ambiguity rule applies.
         */
        fun of(failure: ApiResult.Failure): TradeError = when (failure) {
            is ApiResult.Failure.Network -> Network
            is ApiResult.Failure.Decoding -> Unexpected
            is ApiResult.Failure.Http -> failure.error
                ?.let { Rejected(it.errorCode, it.message, it.details.orEmpty().map { detail -> detail.message }) }
                ?: Unexpected
        }

        /** Like [of], but network failures and ambiguous codes become [Unconfirmed]. */
        fun ofOrder(failure: ApiResult.Failure): TradeError = when (val mapped = of(failure)) {
            // Network is matched before the code check. Example: an Http failure carrying CONFLICT
            // becomes Rejected in of, its code is in the set, and so the result is Unconfirmed.
            // Unexpected has a null code and passes through unchanged.
            Network -> Unconfirmed
            else -> if (mapped.code in UNCONFIRMED_CODES) Unconfirmed else mapped
        }
    }
}
