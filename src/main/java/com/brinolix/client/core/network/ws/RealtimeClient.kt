/*
 * Keeps one OkHttp WebSocket open while the app is in the foreground and any channel is
 * registered. connectionLoop runs connectOnce, which serves one socket until it closes, then
 * decides how long to wait before the next socket. Inbound text is queued and handled in order by
 * a per-socket Connection. That object answers the welcome with an Auth frame or an
 * unauthenticated subscribe, sends the whole registry, and schedules re-auth before the server's
 * expiry. Public channel and pricing calls update lock-guarded state and send diffs only to
 * liveSocket, which is published once subscriptions have gone out.
 */
package com.brinolix.client.core.network.ws

import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.core.model.ws.WsChannelEvent
import com.brinolix.client.core.model.ws.WsClientFrame
import com.brinolix.client.core.model.ws.WsServerFrame
import com.brinolix.client.core.network.NetworkConfig
import com.brinolix.client.core.network.auth.SessionEndReason
import com.brinolix.client.core.network.auth.SessionEvents
import com.brinolix.client.core.network.auth.TokenRefresher
import com.brinolix.client.core.network.auth.TokenStore
import com.brinolix.client.core.network.di.WebSocketHttpClient
import java.time.Instant
import java.time.format.DateTimeParseException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The single realtime connection: one WebSocket for the whole process,
 * multiplexing channel subscriptions.
 *
 * - Every inbound text frame is decoded into a [WsServerFrame] and routed —
 *   quotes to [quotes], channel events to [events].
 * - **Subscriptions** live in the [registry]; callers reference-count their
 *   channels. Changes while connected are sent as diffs; the full set is sent
 *   again on every (re)connect.
 * - **Re-auth:** the access token is re-sent with a fresh `Auth` frame shortly
 *   before it expires.
 * - **Reconnect** uses backoff and is cut short when the network comes back.
 *   Every subscription start after the first emits a [resyncs] signal.
 * - **Background teardown:** [onForeground] / [onBackground] drive the socket;
 *   it closes after 30 s in the background and reopens on foreground.
 *
 * Frames that cannot be decoded are skipped.
 */
@Singleton
class RealtimeClient @Inject constructor(
    @WebSocketHttpClient private val httpClient: OkHttpClient,
    private val config: NetworkConfig,
    private val json: Json,
    private val tokenStore: TokenStore,
    private val tokenRefresher: TokenRefresher,
    private val sessionEvents: SessionEvents,
    private val scope: CoroutineScope,
) {
    /**
     * Written by the connection loop, by the per-socket Connection and by stop; collectors only
     * ever see the latest value.
     */
    private val _state = MutableStateFlow<ConnectionState>(ConnectionState.Idle)
    val state: StateFlow<ConnectionState> = _state.asStateFlow()

    /**
     * Live market-data batches. Buffered and [BufferOverflow.DROP_OLDEST] so a
     * slow consumer drops intermediate batches but always sees the newest.
     */
    private val _quotes = MutableSharedFlow<List<QuoteDto>>(
        extraBufferCapacity = QUOTE_BUFFER,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val quotes: SharedFlow<List<QuoteDto>> = _quotes.asSharedFlow()

    /** Channel events. Events that fail to decode are skipped. */
    private val _events = MutableSharedFlow<WsChannelEvent>(extraBufferCapacity = EVENT_BUFFER)
    val events: SharedFlow<WsChannelEvent> = _events.asSharedFlow()

    /**
     * Fires when subscriptions are sent again after the first time, so channel
     * consumers can re-fetch authoritative REST state. Excludes first connect.
     */
    private val _resyncs = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val resyncs: SharedFlow<Unit> = _resyncs.asSharedFlow()

    // --- Guarded state ---------------------------------------------------------

    private val lock = Any()
    /**
     * Every field from here to subscribedBefore is read and written only inside
     * synchronized(lock), because public calls, frame handling and the loop run on different
     * threads.
     */
    private val registry = SubscriptionRegistry()
    private var pricingAccountId: String? = null
    /**
     * Set only by startSubscriptions, so subscribe and unsubscribe cannot reach a socket that has
     * not yet sent its full subscription set.
     */
    private var liveSocket: WebSocket? = null
    /**
     * Non-null while a loop is running; ensureRunning checks isActive so a second loop is never
     * launched beside it.
     */
    private var connectionJob: Job? = null
    private var backgroundCloseJob: Job? = null
    private var inForeground = false
    /** True once subscriptions have been sent at least once — gates [_resyncs]. */
    private var subscribedBefore = false

    /**
     * Kept across sessions; the attempt number chosen in connectionLoop picks the wait.
     */
    private val backoff = ReconnectBackoff()
    /**
     * Conflated, so any number of network-available signals collapse into one pending wake-up.
     */
    private val retryNow = Channel<Unit>(Channel.CONFLATED)
    /**
     * Set by reconnect() so the loop treats that close as attempt 0; getAndSet clears it once per
     * close.
     */
    private val reconnectRequested = AtomicBoolean(false)

    // --- Channel API (used by services/repositories) ----------------------------

    /** Adds reference-counted interest in [channels]; diffed over any live socket. */
    fun subscribe(channels: Collection<String>) {
        val added: Collection<String>
        val socket: WebSocket?
        synchronized(lock) {
            // The registry change and the socket snapshot are taken together under lock, and the
            // frame is sent after the lock is released.
            added = registry.acquire(channels)
            socket = liveSocket
        }
        // When acquire returns no channels, nothing is sent and no loop is started.
        if (added.isEmpty()) return
        // With no published socket the loop is started instead, and the new channels go out with
        // the full set on the next welcome.
        if (socket != null) sendFrame(socket, WsClientFrame.Subscribe(added.toList()))
        else ensureRunning()
    }

    /** Releases reference-counted interest in [channels]. */
    fun unsubscribe(channels: Collection<String>) {
        val removed: Collection<String>
        val socket: WebSocket?
        synchronized(lock) {
            removed = registry.release(channels)
            socket = liveSocket
        }
        // Without a live socket nothing is sent; the next subscription start sends only what the
        // registry still holds.
        if (removed.isEmpty() || socket == null) return
        sendFrame(socket, WsClientFrame.Unsubscribe(removed.toList()))
    }

    /** Sets (or clears) the account whose open positions are priced. */
    fun setPricingAccount(accountId: String?) {
        val socket: WebSocket?
        synchronized(lock) {
            // Stored so every later subscription start can send it again; over a live socket a
            // null id is sent as is.
            pricingAccountId = accountId
            socket = liveSocket
        }
        socket?.let { sendFrame(it, WsClientFrame.Pricing(accountId)) }
    }

    /**
     * Forces a fresh connection attempt: drops the live socket and lets the
     * connection loop reconnect immediately and re-authenticate with the
     * *current* access token; subscriptions are sent again on the new socket's
     * welcome.
     */
    fun reconnect() {
        // Only a socket that has already subscribed can be forced; otherwise the call does nothing
        // and the loop keeps its own schedule.
        val socket = synchronized(lock) { liveSocket } ?: return
        // Set before close so the loop finds it when connectOnce returns for this socket.
        reconnectRequested.set(true)
        socket.close(1000, REASON_SESSION_CHANGED)
    }

    // --- Lifecycle hooks ---------------------------------------------------------

    internal fun onForeground() {
        // Cancelling the pending background close keeps a quick background-then-foreground switch
        // from dropping the socket.
        synchronized(lock) {
            inForeground = true
            backgroundCloseJob?.cancel()
            backgroundCloseJob = null
        }
        ensureRunning()
    }

    internal fun onBackground() {
        synchronized(lock) {
            inForeground = false
            backgroundCloseJob?.cancel()
            // Stored under lock so a concurrent onForeground either cancels this job or runs after
            // it exists.
            backgroundCloseJob = scope.launch {
                // Grace period before the socket is torn down in the background.
                delay(30_000L)
                // stop cancels the loop, and connectOnce's finally then clears liveSocket and
                // closes the socket.
                stop()
            }
        }
    }

    internal fun onNetworkAvailable() {
        // Cuts short a pending reconnect backoff.
        retryNow.trySend(Unit)
    }

    // --- Lifecycle -------------------------------------------------------------

    /** Starts the connection loop if in foreground with work to do. Idempotent. */
    private fun ensureRunning() {
        synchronized(lock) {
            // Nothing starts in the background or with no channels; subscribe and onForeground
            // call back here when that changes.
            if (!inForeground || registry.isEmpty) return
            if (connectionJob?.isActive != true) {
                connectionJob = scope.launch { connectionLoop() }
            }
        }
    }

    private fun stop() {
        val job = synchronized(lock) {
            // Taken and cleared under lock so a later ensureRunning can launch a fresh loop.
            connectionJob.also { connectionJob = null }
        }
        job?.cancel()
        _state.value = ConnectionState.Idle
    }

    private suspend fun connectionLoop() {
        var attempt = 0
        while (true) {
            // Checked before every attempt: once every channel is released, the loop clears
            // connectionJob and ends, so ensureRunning can start it again later.
            val empty = synchronized(lock) {
                registry.isEmpty.also { if (it) connectionJob = null }
            }
            if (empty) {
                _state.value = ConnectionState.Idle
                return
            }
            // Connecting is shown only for a first or immediate try; after a backoff wait the
            // state stays Reconnecting until a subscription start sets Connected.
            if (attempt == 0) _state.value = ConnectionState.Connecting

            // Suspends for the whole life of one socket.
            val outcome = connectOnce()

            when (outcome.code) {
                4003 -> {
                    // Server revoked the session: forget the tokens and end it.
                    tokenStore.clear()
                    sessionEvents.sessionEnded(SessionEndReason.REVOKED)
                }
                // Refreshes only when the closed socket had read a token at its welcome; a socket
                // closed before that carries none.
                4001 ->
                    // Token rejected: refresh it before the next attempt.
                    outcome.accessToken?.let { tokenRefresher.refresh(it) }
            }

            // A requested reconnect and the immediate-reconnect close codes
            // retry without backoff; other drops escalate it.
            attempt = if (
                reconnectRequested.getAndSet(false) ||
                outcome.code in IMMEDIATE_RECONNECT_CODES
            ) {
                // Zero skips the wait below, and the next pass shows Connecting again.
                0
            } else {
                // A connection that survived a healthy stretch is a fresh
                // incident, not the next step of an escalating outage.
                if (outcome.healthyMs >= 30_000L) 1 else attempt + 1
            }
            // Example: a drop after 45 s open gives attempt 1; a drop 5 s into the next socket
            // gives 2, then 3, each passed to delayFor. A socket that never opened counts 0 ms, so
            // it always escalates.
            if (attempt != 0) {
                val delayMs = backoff.delayFor(attempt)
                _state.value = ConnectionState.Reconnecting(attempt, delayMs)
                // Discards a wake-up left over from before, so only a network signal during this
                // wait cuts it short.
                retryNow.tryReceive() // discard anything that queued while connected
                // Ends on the timeout or on the first retryNow signal, whichever comes first; the
                // result is not used.
                withTimeoutOrNull(delayMs) { retryNow.receive() }
            }
        }
    }

    /**
     * code is null when the socket failed rather than closed; accessToken is the token the socket
     * read at its last welcome or re-auth, if any.
     */
    private data class CloseOutcome(val code: Int?, val healthyMs: Long, val accessToken: String?)

    /** One WebSocket session: open, process frames, return once closed. */
    private suspend fun connectOnce(): CloseOutcome {
        /**
         * Completed by whichever of onClosing, onClosed or onFailure runs first; later completions
         * are ignored.
         */
        val closed = CompletableDeferred<CloseOutcome>()
        /**
         * Unlimited and filled with trySend so the listener never waits; the processor below
         * handles frames in arrival order.
         */
        val frames = Channel<String>(Channel.UNLIMITED)
        /**
         * Zero means onOpen has not run, which healthyMs reports as 0 ms.
         */
        val opened = AtomicLong(0L)
        /**
         * Fresh for every socket, so auth and subscription flags never carry over to a new
         * connection.
         */
        val connection = Connection()

        val listener = object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                opened.set(System.currentTimeMillis())
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                frames.trySend(text)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Completing here ends the session as soon as the peer starts closing, without
                // waiting for the close handshake.
                closed.complete(CloseOutcome(code, healthyMs(opened), connection.accessToken))
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                closed.complete(CloseOutcome(code, healthyMs(opened), connection.accessToken))
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                closed.complete(CloseOutcome(null, healthyMs(opened), connection.accessToken))
            }
        }

        /**
         * The listener is passed in with the request, so callbacks start feeding frames and closed
         * right away.
         */
        val socket = httpClient.newWebSocket(Request.Builder().url(config.webSocketUrl).build(), listener)
        return try {
            coroutineScope {
                // Frame processing is sequential: re-auth bookkeeping must see
                // welcome/auth_ok in order.
                val processor = launch {
                    // Frames are handled one at a time, so a suspended emit to quotes or events
                    // holds back later frames. This scope is also where re-auth jobs are launched.
                    for (text in frames) connection.onText(this, socket, text)
                }
                val outcome = closed.await()
                // Cancelling the processor also cancels any scheduled re-auth, which runs as its
                // child, and lets coroutineScope return.
                processor.cancel()
                outcome
            }
        } finally {
            // Compared by identity, so the field is cleared only while it still points at this
            // socket.
            synchronized(lock) { if (liveSocket === socket) liveSocket = null }
            // Also runs when the loop is cancelled, for example by stop, while the socket may
            // still be open.
            socket.close(1000, null)
            // Ends the frame queue; later onMessage trySend calls then fail without throwing.
            frames.close()
        }
    }

    // --- Per-session state ------------------------------------------------------

    private inner class Connection {
        /**
         * Volatile because listener callbacks read it for CloseOutcome while the processor
         * coroutine writes it.
         */
        @Volatile
        var accessToken: String? = null
        /**
         * Server time minus local time at welcome, for example serverTime 1_000_500 against local
         * 1_000_000 gives 500.
         */
        private var clockSkewMs = 0L
        /**
         * Null until the first AuthOk on this socket; later AuthOk frames are compared against it.
         */
        private var subjectId: String? = null
        /** True once subscriptions were sent on this socket. */
        private var subscribed = false
        /**
         * Set when the server reports an expired token, so the AuthOk after re-auth subscribes
         * again.
         */
        private var channelsDropped = false
        private var reauthJob: Job? = null

        suspend fun onText(scope: CoroutineScope, webSocket: WebSocket, text: String) {
            // Both exception types are caught so one bad frame never ends the processor and with
            // it frame handling for the session.
            val frame = try {
                json.decodeFromString(WsServerFrame.serializer(), text)
            } catch (_: SerializationException) {
                return // a frame that cannot be decoded is dropped
            } catch (_: IllegalArgumentException) {
                return
            }
            // Ack and Pong are ignored, and so are error frames other than an expired token.
            when (frame) {
                is WsServerFrame.Welcome -> onWelcome(webSocket, frame)
                is WsServerFrame.AuthOk -> onAuthenticated(scope, webSocket, frame)
                is WsServerFrame.Quotes -> _quotes.emit(frame.data)
                is WsServerFrame.Event -> decodeEvent(frame)?.let { _events.emit(it) }
                is WsServerFrame.Error ->
                    if (ErrorCode.fromWire(frame.code) == ErrorCode.TOKEN_EXPIRED) onTokenExpired(webSocket)
                is WsServerFrame.Ack, is WsServerFrame.Pong -> Unit
            }
        }

        private suspend fun onWelcome(webSocket: WebSocket, frame: WsServerFrame.Welcome) {
            clockSkewMs = frame.serverTime - System.currentTimeMillis()
            // Read again on every welcome, so each new socket authenticates with whatever token is
            // stored now.
            accessToken = tokenStore.current()?.accessToken
            val token = accessToken
            if (token != null) {
                sendFrame(webSocket, WsClientFrame.Auth(token))
            } else {
                // No session: subscribe unauthenticated.
                startSubscriptions(webSocket, authenticated = false)
            }
        }

        private fun onAuthenticated(
            scope: CoroutineScope,
            webSocket: WebSocket,
            frame: WsServerFrame.AuthOk,
        ) {
            // The first AuthOk on a socket never counts as a change, because subjectId starts
            // null.
            val identityChanged = subjectId != null && subjectId != frame.subjectId
            subjectId = frame.subjectId

            // (Re-)subscribe when this socket never carried them, after an
            // expired token dropped them, or when the session identity changed
            // under a surviving socket.
            if (!subscribed || channelsDropped || identityChanged) {
                channelsDropped = false
                startSubscriptions(webSocket, authenticated = true)
            }
            // Re-armed on every AuthOk, re-auth included, so each new expiry replaces the previous
            // timer.
            scheduleReauth(scope, webSocket, frame.expiresAt)
        }

        private suspend fun onTokenExpired(webSocket: WebSocket) {
            // Marked before re-auth so its AuthOk triggers a full resubscribe.
            channelsDropped = true
            reauthJob?.cancel()
            _state.value = ConnectionState.Connected(authenticated = false)
            // If no fresh token comes back or the frame cannot be sent, the socket is closed and
            // the loop connects again.
            if (!reauthenticate(webSocket)) {
                webSocket.close(1000, REASON_REAUTH_FAILED)
            }
        }

        private fun startSubscriptions(webSocket: WebSocket, authenticated: Boolean) {
            val channels: Set<String>
            val accountId: String?
            val isResync: Boolean
            synchronized(lock) {
                // Publishing the socket here rather than in onOpen means diffs from subscribe and
                // unsubscribe only follow a full set.
                liveSocket = webSocket
                channels = registry.channels
                accountId = pricingAccountId
                // The first start in the process reads false; every later start, on this socket or
                // a new one, reads true and signals a resync.
                isResync = subscribedBefore
                subscribedBefore = true
            }
            subscribed = true
            // Always the full registry, so anything changed while no socket was published is
            // covered.
            sendFrame(webSocket, WsClientFrame.Subscribe(channels.toList()))
            if (authenticated && accountId != null) {
                sendFrame(webSocket, WsClientFrame.Pricing(accountId))
            }
            _state.value = ConnectionState.Connected(authenticated = authenticated)
            if (isResync) {
                // Subscriptions were sent before: consumers re-ground by REST.
                _resyncs.tryEmit(Unit)
            }
        }

        private fun scheduleReauth(scope: CoroutineScope, webSocket: WebSocket, expiresAt: String) {
            reauthJob?.cancel()
            // A malformed expiry schedules nothing, though the old job has already been cancelled.
            val expiresAtServerMs = parseEpochMs(expiresAt) ?: return
            // Server expiry converted to the local clock.
            val expiresAtMs = expiresAtServerMs - clockSkewMs
            reauthJob = scope.launch {
                // Example: server expiry 2_000_000 with skew 500 gives local 1_999_500, so re-auth
                // fires at 1_939_500; an expiry already within the margin fires at once.
                delay((expiresAtMs - REAUTH_MARGIN_MS - System.currentTimeMillis()).coerceAtLeast(0L))
                if (!reauthenticate(webSocket)) {
                    webSocket.close(1000, REASON_REAUTH_FAILED)
                }
            }
        }

        /**
         * Refreshes the access token and sends it in a new `Auth` frame.
         * Returns `false` when no fresh token is available or the frame could
         * not be sent.
         */
        private suspend fun reauthenticate(webSocket: WebSocket): Boolean {
            // The current token, possibly null, is passed to the refresher; a null result fails
            // re-auth.
            val fresh = tokenRefresher.refresh(accessToken) ?: return false
            accessToken = fresh
            return sendFrame(webSocket, WsClientFrame.Auth(fresh))
        }
    }

    /**
     * Decode failures map to null so onText skips the event without ending frame processing.
     */
    private fun decodeEvent(frame: WsServerFrame.Event): WsChannelEvent? = try {
        WsChannelEvent.decode(json, frame)
    } catch (_: SerializationException) {
        null // known channel, malformed payload — dropped
    } catch (_: IllegalArgumentException) {
        null
    }

    /**
     * Returns WebSocket.send's result, which is false once the socket is closing or closed, or
     * when its outgoing queue is full.
     */
    private fun sendFrame(webSocket: WebSocket, frame: WsClientFrame): Boolean =
        webSocket.send(json.encodeToString(WsClientFrame.serializer(), frame))

    private companion object {
        // Re-auth is sent this long before the expiry on the local clock.
        const val REAUTH_MARGIN_MS = 60_000L
        const val QUOTE_BUFFER = 64
        const val EVENT_BUFFER = 256

        const val REAUTH_RETRY_INITIAL_MS = 5_000L

        /** Closure reason when re-auth could not be recovered in-socket. */
        const val REASON_REAUTH_FAILED = "re-auth failed"

        /** Closure reason on a requested reconnect. */
        const val REASON_SESSION_CHANGED = "session changed"

        /** Close codes that reconnect without backoff. */
        val IMMEDIATE_RECONNECT_CODES = setOf(4012, 4003)

        /** Parses an ISO-8601 instant; null when it is malformed. */
        fun parseEpochMs(isoDateTime: String): Long? =
            try {
                Instant.parse(isoDateTime).toEpochMilli()
            } catch (_: DateTimeParseException) {
                null
            }

        fun healthyMs(openedAt: AtomicLong): Long {
            val opened = openedAt.get()
            // Wall-clock milliseconds since onOpen, or 0 when the socket never opened;
            // connectionLoop treats 30_000 or more as a healthy stretch.
            return if (opened == 0L) 0L else System.currentTimeMillis() - opened
        }
    }
}
