/*
 * Tests one transaction against type, status and then the period's lower bound. The bound is
 * computed from the now and zone the caller passes in, so a whole list can be judged against one
 * instant. isDefault compares against a freshly built filter, so it is true only when all three
 * fields hold their defaults.
 */
package com.brinolix.client.feature.fund.domain

import com.brinolix.client.core.model.TransactionDto
import com.brinolix.client.core.model.TransactionStatus
import com.brinolix.client.core.model.TransactionType
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeParseException

/** Narrows transactions by type, status and period; a null type or status matches any. */
data class TransactionFilter(
    val type: TransactionType? = null,
    val status: TransactionStatus? = null,
    val period: TransactionPeriod = TransactionPeriod.ALL_TIME,
) {
    val isDefault: Boolean
        get() = this == TransactionFilter()

    fun matches(transaction: TransactionDto, now: Instant, zone: ZoneId): Boolean {
        if (type != null && transaction.type != type) return false
        if (status != null && transaction.status != status) return false
        // ALL_TIME has no bound, so the timestamp is never parsed and rows with malformed dates
        // still match.
        val from = period.from(now, zone) ?: return true
        // A row whose timestamp cannot be parsed does not match a bounded period.
        val createdAt = try {
            Instant.parse(transaction.createdAt)
        } catch (error: DateTimeParseException) {
            return false
        }
        // The bound is inclusive: a row created exactly at from matches.
        return !createdAt.isBefore(from)
    }
}
