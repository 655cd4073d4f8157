/*
 * Counts how many holders want each realtime channel, so callers learn which channels need an
 * actual wire subscribe or unsubscribe. acquire and release change the same count map and return
 * only the channels crossing to or from zero. Sending those messages is left to the caller.
 */
package com.brinolix.client.core.network.ws

/**
 * Reference-counted bookkeeping for the subscriptions a [RealtimeClient] holds
 * open, kept separately from the socket itself.
 *
 * A channel is only subscribed on the wire when its count goes from 0 to 1 and
 * unsubscribed when it drops back to 0, so several holders can share one
 * channel.
 */
class SubscriptionRegistry {

    // LinkedHashMap keeps channels in first-subscribed order.
    private val counts = LinkedHashMap<String, Int>()

    /** Channels currently held open, in first-subscribed order. */
    val channels: Set<String> get() = counts.keys.toSet()

    val isEmpty: Boolean get() = counts.isEmpty()

    /**
     * Registers interest in [channels].
     *
     * @return channels that must actually be sent on the wire — those whose
     *   count went 0 -> 1. Duplicates in [channels] are counted once.
     */
    fun acquire(channels: Collection<String>): List<String> {
        val need = ArrayList<String>()
        // With distinct, acquiring ["a", "a"] on an empty registry raises a's count to 1 only and
        // returns ["a"] once.
        for (channel in channels.distinct()) {
            val next = (counts[channel] ?: 0) + 1
            counts[channel] = next
            if (next == 1) need += channel
        }
        return need
    }

    /**
     * Releases interest in [channels].
     *
     * @return channels whose count reached 0 and should be unsubscribed on the
     *   wire. Channels the registry never held are ignored.
     */
    fun release(channels: Collection<String>): List<String> {
        val gone = ArrayList<String>()
        for (channel in channels.distinct()) {
            // Releasing a channel that was never acquired is a no-op, so counts never go negative.
            val current = counts[channel] ?: continue
            when {
                // At count 1 the key is removed rather than set to 0, which keeps isEmpty and
                // channels exact. A count of 2 released twice returns [] and then [channel].
                current <= 1 -> {
                    counts.remove(channel)
                    gone += channel
                }
                else -> counts[channel] = current - 1
            }
        }
        return gone
    }
}
