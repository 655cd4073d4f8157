/*
 * Decides, without side effects, which outbox item goes next, when the runner should wake, how
 * long to back off, and whether a server failure is retryable or final. Only the head of the queue
 * is considered: the first item that has not failed for good blocks everything behind it.
 * classify() turns an API failure into an OutgoingFailure, failed() records the attempt and
 * schedules the retry, and retryNow() and manualRetry() clear that schedule.
 */
package com.brinolix.client.feature.profile.data

import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.network.ApiResult

/** Pure sequencing for the outbox. No I/O, no clock — the caller passes `now`. */
internal object OutboxPolicy {
    /** 2 s, doubling per attempt, capped at 60 s. */
    const val FIRST_RETRY_MS: Long = 2_000
    /**
     * The cap is first reached at the sixth attempt: 2 s shifted left by 5 is 64 s, which is
     * lowered to 60 s.
     */
    const val MAX_RETRY_MS: Long = 60_000
    private const val HTTP_SERVER_ERROR = 500
    private const val HTTP_TIMEOUT = 408
    /**
     * Bounds the shift so a large attempt count cannot overflow the Long; 2 s shifted by 10 is
     * already far above the cap.
     */
    private const val MAX_EXPONENT = 10

    /** The next item the runner may send, or null if the runner should go idle.
     *
     *  Items with a non-retryable failure are skipped. A SENDING head already has
     *  a live attempt and is never dispatched twice; a head still in backoff waits
     *  until its next attempt time. */
    fun nextToSend(queue: List<OutgoingMessage>, now: Long): OutgoingMessage? {
        // Items with no failure or a retryable one pass. Only this head is considered, so an item
        // in backoff holds back everything queued after it.
        val head = queue.firstOrNull { it.failure?.retryable != false } ?: return null
        if (head.state == OutgoingState.SENDING) return null
        val due = head.nextAttemptAt
        return head.takeIf { due == null || due <= now }
    }

    /** The next attempt time of the first sendable item, or null when it has none
     *  or no sendable item exists. */
    fun wakeAt(queue: List<OutgoingMessage>): Long? {
        val head = queue.firstOrNull { it.failure?.retryable != false } ?: return null
        // Null here also covers a head that is due now or already sending, not only an empty
        // queue.
        return head.nextAttemptAt
    }

    /** Exponential backoff for the given 1-based attempt count. */
    fun backoffMs(attempts: Int): Long {
        // An attempt count of 0 or less is treated as the first attempt.
        val exponent = (attempts - 1).coerceIn(0, MAX_EXPONENT)
        return (FIRST_RETRY_MS shl exponent).coerceAtMost(MAX_RETRY_MS)
    }

    /** Clears the backoff of every retryable item so it is due now; terminal
     *  failures stay as they are. */
    fun retryNow(queue: List<OutgoingMessage>): List<OutgoingMessage> =
        queue.map { item ->
            if (item.failure?.retryable == true) item.copy(nextAttemptAt = null) else item
        }

    fun classify(failure: ApiResult.Failure): OutgoingFailure = when (failure) {
        is ApiResult.Failure.Network -> OutgoingFailure.NETWORK
        is ApiResult.Failure.Decoding -> OutgoingFailure.REJECTED
        is ApiResult.Failure.Http -> when {
            // The status is checked before the error code, so a 5xx that carries a file error code
            // still retries.
            failure.status >= HTTP_SERVER_ERROR || failure.status == HTTP_TIMEOUT -> OutgoingFailure.NETWORK
            // Rate limiting retries with backoff even though it is a client error.
            failure.error?.errorCode == ErrorCode.RATE_LIMITED -> OutgoingFailure.NETWORK
            else -> when (failure.error?.errorCode) {
                ErrorCode.INVALID_STATUS_TRANSITION -> OutgoingFailure.CHAT_CLOSED
                ErrorCode.FEATURE_DISABLED -> OutgoingFailure.UNAVAILABLE
                ErrorCode.FILE_TOO_LARGE -> OutgoingFailure.TOO_LARGE
                ErrorCode.FILE_TYPE_NOT_ALLOWED -> OutgoingFailure.UNSUPPORTED_TYPE
                // Any other code, known or not, is final.
                else -> OutgoingFailure.REJECTED
            }
        }
    }

    /** The item after a failed attempt, with the next retry scheduled when the
     *  failure class allows automatic retries. */
    fun failed(
        message: OutgoingMessage,
        failure: OutgoingFailure,
        serverText: String?,
        now: Long
    ): OutgoingMessage {
        // The count rises before the backoff is computed, so the first failure waits 2 s. With now
        // at 10_000, a second failure gives 14_000.
        val attempts = message.attempts + 1
        return message.copy(
            state = OutgoingState.FAILED,
            attempts = attempts,
            failure = failure,
            failureMessage = serverText,
            nextAttemptAt = if (failure.retryable) now + backoffMs(attempts) else null
        )
    }

    /** Manual retry resets the item to queued. It keeps the ticket unless the chat
     *  was closed, in which case ticketId clears so the retry starts a fresh one. */
    fun manualRetry(message: OutgoingMessage): OutgoingMessage = message.copy(
        state = OutgoingState.QUEUED,
        attempts = 0,
        failure = null,
        failureMessage = null,
        nextAttemptAt = null,
        ticketId = if (message.failure == OutgoingFailure.CHAT_CLOSED) null else message.ticketId
    )
}
