/*
 * Stand-in for the broker's backend, used by runs and tests (not the real server).
 * The realtime websocket at /ws (api.md §9): `welcome` first, in-band `auth` → `auth_ok`,
 * `subscribe` / `unsubscribe` with `ack`, `pricing`, `ping` → `pong`; pushes `quotes` frames on each
 * tick and `event` frames when the state changes; closes with 4003 when a session is revoked.
 */
package com.brinolix.client.stubs.backend

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.time.Instant

/** All open sockets and what each is subscribed to. Called under the state lock. */
internal class Hub(private val s: State) {
    private val conns = mutableListOf<Conn>()

    /** One client socket. */
    inner class Conn(private val id: String) : WebSocketListener() {
        private var ws: WebSocket? = null
        var sessionId: String? = null
        var clientId: String? = null
        val channels = linkedSetOf<String>()
        var pricing: TradingAccount? = null

        fun send(frame: JsonObject) { ws?.send(frame.toString()) }

        override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(s) {
            ws = webSocket
            conns += this
            send(obj("type" to "welcome", "connectionId" to id, "serverTime" to System.currentTimeMillis(),
                "heartbeatMs" to 25_000, "authTimeoutMs" to 10_000))
        }

        override fun onMessage(webSocket: WebSocket, text: String) = synchronized(s) {
            val frame = runCatching { wire.parseToJsonElement(text).jsonObject }.getOrNull()
            val body = frame?.let(::Body)
            val ref = body?.opt("id")
            when (body?.opt("op")) {
                "auth" -> auth(body.opt("token").orEmpty(), ref)
                "subscribe" -> subscribe(body.strings("channels"), ref)
                "unsubscribe" -> {
                    channels -= body.strings("channels").toSet()
                    send(obj("type" to "ack", "id" to ref, "op" to "unsubscribe", "channels" to body.strings("channels"),
                        "rejected" to emptyList<Any>()))
                }
                "pricing" -> {
                    pricing = body.opt("accountId")?.let { s.accounts[it] }?.takeIf { it.clientId == clientId }
                    quotes()
                }
                "ping" -> send(obj("type" to "pong", "id" to ref, "ts" to frame["ts"],
                    "serverTime" to System.currentTimeMillis()))
                else -> send(obj("type" to "error", "id" to ref, "code" to "BAD_REQUEST", "message" to "Unknown frame",
                    "channel" to null))
            }
        }

        private fun auth(token: String, ref: String?) {
            val access = s.accessTokens[token]
            val session = access?.let { s.sessions[it.sessionId] }
            when {
                access == null || session == null -> ws?.close(4001, "auth failed")
                session.revoked -> ws?.close(4003, "session revoked")
                access.expiresAt < Instant.now() -> send(obj("type" to "error", "id" to ref, "code" to "TOKEN_EXPIRED",
                    "message" to "Access token expired", "channel" to null))
                else -> {
                    if (clientId != session.clientId) dropPrivate()
                    sessionId = session.id
                    clientId = session.clientId
                    send(obj("type" to "auth_ok", "id" to ref, "actorType" to "CLIENT", "subjectId" to session.clientId,
                        "expiresAt" to access.expiresAt))
                }
            }
        }

        /** Why [channel] can't be joined, or null. */
        private fun refusal(channel: String): String? = when {
            channel.startsWith("quotes:") -> if (s.market.find(channel.removePrefix("quotes:")) == null) "NOT_FOUND"
                else if (channels.count { it.startsWith("quotes:") } >= 300) "RATE_LIMITED" else null
            clientId == null -> "UNAUTHENTICATED"
            channel.startsWith("account:") ->
                if (s.accounts[channel.removePrefix("account:")]?.clientId == clientId) null else "FORBIDDEN"
            channel in setOf("wallet", "notifications", "support") -> null
            else -> "NOT_FOUND"
        }

        private fun subscribe(wanted: List<String>, ref: String?) {
            val (refused, accepted) = wanted.distinct().partition { refusal(it) != null }
            channels += accepted
            send(obj("type" to "ack", "id" to ref, "op" to "subscribe", "channels" to accepted,
                "rejected" to refused.map { obj("channel" to it, "code" to refusal(it), "message" to "Can't subscribe to $it") }))
            quotes(accepted)
            accepted.filter { it.startsWith("account:") }
                .forEach { ch -> s.accounts[ch.removePrefix("account:")]?.let { deliver(ch, "SNAPSHOT", s.snapshot(it)) } }
        }

        /** Sends the current quotes of the subscribed symbols (or of [only]). */
        fun quotes(only: List<String> = channels.toList()) {
            val symbols = only.filter { it.startsWith("quotes:") }.mapNotNull { s.market.find(it.removePrefix("quotes:")) }
            if (symbols.isNotEmpty()) send(obj("type" to "quotes",
                "data" to symbols.map { s.market.quote(it, pricing?.kind?.markup ?: 0) }))
        }

        fun deliver(channel: String, event: String, data: JsonObject) =
            send(obj("type" to "event", "channel" to channel, "event" to event, "data" to data,
                "ts" to System.currentTimeMillis()))

        fun dropPrivate() {
            channels.removeAll { !it.startsWith("quotes:") }
            pricing = null
        }

        fun close(code: Int, reason: String) = ws?.close(code, reason)

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            synchronized(s) { conns -= this }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = synchronized(s) { conns -= this; Unit }
    }

    /** A listener for a new socket. */
    fun open(): WebSocketListener = Conn(s.id("ws"))

    /** Sends [event] on [channel] to [clientId]'s sockets joined to it ([alsoAccounts]: or to any of its accounts). */
    fun event(clientId: String, channel: String, event: String, data: JsonObject, alsoAccounts: Boolean = false) {
        conns.filter { c -> c.clientId == clientId && (channel in c.channels || alsoAccounts &&
            c.channels.any { it.startsWith("account:") }) }
            .forEach { it.deliver(channel, event, data) }
    }

    fun accountEvent(a: TradingAccount, event: String, data: JsonObject) = event(a.clientId, "account:${a.id}", event, data)

    /** The channels of each socket signed in as [clientId]. */
    fun channelsOf(clientId: String): List<Set<String>> = conns.filter { it.clientId == clientId }.map { it.channels.toSet() }

    /** Closes [clientId]'s sockets with [code]. */
    fun close(clientId: String, code: Int) = conns.filter { it.clientId == clientId }.forEach { it.close(code, "closed") }

    /** A `quotes` frame to every socket following a symbol. */
    fun pushQuotes() = conns.forEach { it.quotes() }

    /** A session ended: its sockets close with [closeCode], or stay open signed out when null. */
    fun sessionEnded(sessionId: String, closeCode: Int?) {
        conns.filter { it.sessionId == sessionId }.forEach {
            it.sessionId = null
            it.clientId = null
            it.dropPrivate()
            if (closeCode != null) it.close(closeCode, "session revoked")
        }
    }
}
