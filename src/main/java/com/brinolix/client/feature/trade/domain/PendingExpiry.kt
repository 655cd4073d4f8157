/*
 * Turns a lifetime choice into an absolute expiry instant counted from a caller-supplied now;
 * good-till-cancelled gives no instant.
 */
package com.brinolix.client.feature.trade.domain

import java.time.Duration
import java.time.Instant

/**
 * Срок жизни отложенного ордера — вид «Действует до».
 *
 * [GOOD_TILL_CANCELLED] — до отмены: экспайри не задаётся (см. [expiresAt]).
 */
enum class PendingExpiry {
    GOOD_TILL_CANCELLED,
    ONE_DAY,
    ONE_WEEK,
    ;

    /** Момент экспайри; `null` — до отмены. */
    fun expiresAt(now: Instant): Instant? = when (this) {
        GOOD_TILL_CANCELLED -> null
        // This adds a fixed 24-hour offset on the Instant timeline, not a calendar day in any
        // zone.
        ONE_DAY -> now.plus(Duration.ofDays(1))
        ONE_WEEK -> now.plus(Duration.ofDays(7))
    }
}
