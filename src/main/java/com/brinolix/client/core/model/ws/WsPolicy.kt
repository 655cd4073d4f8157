package com.brinolix.client.core.model.ws

/**
 * Reconnect + heartbeat constants.
 */
object WsPolicy {
    /** Initial delay before the first reconnect attempt. */
    const val RECONNECT_INITIAL_DELAY_MS: Long = 1_000
    /** Hard cap on backoff. */
    const val RECONNECT_MAX_DELAY_MS: Long = 30_000
    /** Backoff growth factor per attempt. */
    const val RECONNECT_FACTOR: Double = 2.0
    /** Stable connection -> reset backoff. */
    const val RECONNECT_RESET_AFTER_MS: Long = 30_000
    /** Symmetric ±20% jitter applied to the backoff. */
    const val RECONNECT_JITTER_RATIO: Double = 0.2
    /** Local heartbeat send cadence. */
    const val HEARTBEAT_MS: Long = 25_000
    /** Idle close threshold. */
    const val IDLE_TIMEOUT_MS: Long = 60_000
    /** Authentication timeout. */
    const val AUTH_TIMEOUT_MS: Long = 10_000
    /** Background app grace period before disconnecting. */
    const val BACKGROUND_GRACE_MS: Long = 30_000
    /** Soft cap on global quote symbol subscriptions. */
    const val MAX_QUOTE_SUBSCRIPTIONS: Int = 300
}
