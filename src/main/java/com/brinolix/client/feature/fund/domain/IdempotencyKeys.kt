/*
 * Remembers only the latest request and its key, compared by equals, so alternating between two
 * requests mints a new key every time; reset forces a fresh key even for an identical request.
 */
package com.brinolix.client.feature.fund.domain

import java.util.UUID

/**
 * Key per submission: a request equal to the previous one reuses its key,
 * any other request gets a fresh key.
 */
class IdempotencyKeys<T>(private val newKey: () -> String = { UUID.randomUUID().toString() }) {

    private var last: Pair<T, String>? = null

    fun keyFor(request: T): String {
        last?.let { (previous, key) -> if (previous == request) return key }
        return newKey().also { last = request to it }
    }

    /** Explicit new attempt; the next call mints a fresh key. */
    fun reset() {
        last = null
    }
}
