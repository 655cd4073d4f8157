/*
 * Throttles typing signals by remembering when the last one was sent and comparing each later call
 * against that time.
 */
package com.brinolix.client.feature.profile.support.chat

/**
 * Emits at most one "typing" signal per [intervalMs].
 */
class TypingSignal(private val intervalMs: Long) {

    private var lastSentAt: Long? = null

    /** True when a signal at [now] should be sent; remembers it if so. */
    fun shouldSend(now: Long): Boolean {
        val last = lastSentAt
        // With intervalMs 3000 and the last send at 1000, a call at 3500 is refused and a call at
        // 4000 sends.
        if (last != null && now - last < intervalMs) return false
        lastSentAt = now
        return true
    }

    /** Forget the last send, so the next call sends immediately again. */
    fun reset() {
        lastSentAt = null
    }
}
