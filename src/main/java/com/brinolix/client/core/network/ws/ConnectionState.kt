package com.brinolix.client.core.network.ws

/**
 * Observable state of the realtime [RealtimeClient] connection.
 */
sealed interface ConnectionState {

    /** Nothing in flight, and we are not trying to be connected. */
    data object Idle : ConnectionState

    /** An attempt to reach the server is underway. */
    data object Connecting : ConnectionState

    /**
     * The socket is open.
     *
     * [authenticated] tells whether the connection has been authenticated.
     */
    data class Connected(val authenticated: Boolean) : ConnectionState

    /**
     * The connection dropped and another attempt is scheduled.
     *
     * [attempt] is the retry number. [delayMs] is how long until the next retry.
     */
    data class Reconnecting(val attempt: Int, val delayMs: Long) : ConnectionState
}
