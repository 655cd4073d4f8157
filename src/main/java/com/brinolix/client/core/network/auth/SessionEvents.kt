/*
 * Carries session-ended reasons from the network layer to a collector through a conflated channel.
 */
package com.brinolix.client.core.network.auth

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Broadcasts the terminal transport-level "session ended" event. Emitted by the
 * refresh authenticator once it has settled the session itself — the network layer
 * clears [TokenStore], then emits — so a collector may assume the store is already
 * empty.
 *
 * Events are conflated: only the latest undelivered event is kept. A collector is
 * not guaranteed to be subscribed at the instant of emission, so the kept event is
 * delivered once something collects.
 */
@Singleton
class SessionEvents @Inject constructor() {

    /**
     * Because the channel is conflated, a second send before delivery replaces the first. For
     * example, EXPIRED followed by REVOKED delivers only REVOKED.
     */
    private val channel = Channel<SessionEndReason>(Channel.CONFLATED)

    val ended: Flow<SessionEndReason> = channel.receiveAsFlow()

    fun sessionEnded(reason: SessionEndReason) {
        // trySend never suspends on a conflated channel, so this can be called from the blocking
        // refresh path while its lock is held.
        channel.trySend(reason)
    }
}
