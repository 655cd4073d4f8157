package com.brinolix.client.feature.profile.data

import kotlinx.serialization.Serializable

/** Why an outbox item stopped. [retryable] tells whether it may be retried
 *  automatically. */
@Serializable
enum class OutgoingFailure(val retryable: Boolean) {
    /** Transport failure or a server-side/transient error: the item waits out
     *  backoff and retries. */
    NETWORK(retryable = true),

    /** The server rejected the file as too large. */
    TOO_LARGE(retryable = false),

    /** The server does not allow the file type. */
    UNSUPPORTED_TYPE(retryable = false),

    /** The device could not read the file. */
    UNREADABLE(retryable = false),

    /** The ticket no longer accepts messages; a manual retry starts a fresh
     *  ticket. */
    CHAT_CLOSED(retryable = false),

    /** The feature is disabled on the server. */
    UNAVAILABLE(retryable = false),

    /** Any other server rejection, or a response that could not be decoded. */
    REJECTED(retryable = false)
}
