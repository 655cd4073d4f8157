/*
 * Stand-in for the broker's backend, used by runs and tests (not the real server).
 * The in-memory state every handler works on: one lock, id counters, the collections of each
 * area, the issued one-time codes, idempotent replays and the timer that runs delayed work.
 */
package com.brinolix.client.stubs.backend

import kotlinx.serialization.json.JsonObject
import okhttp3.mockwebserver.MockResponse
import java.security.MessageDigest
import java.time.Duration
import java.time.Instant
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * Tunables of a stand-in run.
 *
 * @property accessTokenTtl lifetime of an access token (refresh tokens live 30 days).
 * @property tickMillis how often quotes move and trading rules run; 0 leaves moving to [StandInBackend.tick].
 * @property reviewDelayMillis how long the "back office" takes to review deposits, KYC and payout accounts.
 * @property seed seed of the quote walk, so runs repeat.
 */
data class StandInConfig(
    val accessTokenTtl: Duration = Duration.ofMinutes(15),
    val tickMillis: Long = 1_000,
    val reviewDelayMillis: Long = 3_000,
    val seed: Long = 20L,
)

/** One code the stand-in made up and "sent", as a test or a person reads it. */
data class IssuedCode(val destination: String, val purpose: String, val code: String, val challengeId: String, val at: Instant)

/** Everything the stand-in knows; all reads and writes happen under `synchronized(state)`. */
internal class State(val config: StandInConfig) {
    /** `http://127.0.0.1:PORT`, set once the server listens. */
    var origin = "http://127.0.0.1"
    val api get() = "$origin/api/v1"
    val random = Random(config.seed)
    val startedAt: Instant = Instant.now()
    val hub = Hub(this)
    val market = Market(this)

    /** What `meta/config` advertises to Android (see StandInBackend.advertiseAndroid). */
    var androidMinVersion = 20
    var apkVersion = 20

    private var seq = 0L
    private var numbers = 1_000L

    /** A fresh id such as `pos_12`. */
    fun id(prefix: String) = "${prefix}_${++seq}"

    /** A fresh running number (orders, positions, deals, tickets). */
    fun number() = ++numbers

    val clients = LinkedHashMap<String, Client>()
    val sessions = LinkedHashMap<String, Session>()
    val accessTokens = HashMap<String, AccessToken>()
    val refreshTokens = HashMap<String, RefreshToken>()
    val challenges = LinkedHashMap<String, Challenge>()
    val mfaPending = HashMap<String, MfaPending>()
    val codes = mutableListOf<IssuedCode>()
    val files = LinkedHashMap<String, StoredFile>()
    val notifications = mutableListOf<Notification>()
    val wallets = LinkedHashMap<String, Wallet>()
    val deposits = LinkedHashMap<String, Deposit>()
    val withdrawals = LinkedHashMap<String, Withdrawal>()
    val payoutAccounts = LinkedHashMap<String, PayoutAccount>()
    val transfers = LinkedHashMap<String, JsonObject>()
    val transactions = LinkedHashMap<String, Txn>()
    val accounts = LinkedHashMap<String, TradingAccount>()
    val orders = LinkedHashMap<String, Order>()
    val positions = LinkedHashMap<String, Position>()
    val deals = mutableListOf<Deal>()
    val alerts = LinkedHashMap<String, PriceAlert>()
    val tickets = LinkedHashMap<String, Ticket>()
    val commissions = mutableListOf<Commission>()
    val payouts = mutableListOf<JsonObject>()
    val follows = LinkedHashMap<String, CopyFollow>()

    /** Replays by `clientId|Idempotency-Key`: the request body and the answer first given. */
    val replays = HashMap<String, Pair<String, Replay>>()

    private val timer: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "stand-in-timer").apply { isDaemon = true }
    }

    /** Runs [action] under the lock after [millis]. */
    fun later(millis: Long, action: () -> Unit) {
        timer.schedule({ runCatching { synchronized(this) { action() } }.onFailure { it.printStackTrace() } }, millis,
            TimeUnit.MILLISECONDS)
    }

    /** Runs [action] under the lock every [millis]. */
    fun every(millis: Long, action: () -> Unit) {
        timer.scheduleAtFixedRate({ runCatching { synchronized(this) { action() } }.onFailure { it.printStackTrace() } },
            millis, millis, TimeUnit.MILLISECONDS)
    }

    fun stop() = timer.shutdownNow()

    fun client(id: String): Client = clients.getValue(id)
    fun clientByEmail(email: String): Client? = clients.values.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    /** Stores a notification for [client] and pushes it on the `notifications` channel. */
    fun notify(client: Client, type: String, title: String, body: String, link: String? = null, data: Map<String,
        String>? = null) {
        val n = Notification(id("ntf"), client.id, type, title, body, link, data, Instant.now())
        notifications += n
        hub.event(client.id, "notifications", "NOTIFICATION_CREATED", obj("notification" to n, "unreadCount" to unread(client)))
    }

    fun unread(client: Client) = notifications.count { it.clientId == client.id && it.readAt == null }
}

/** The answer stored for an idempotent request. */
internal class Replay(val status: Int, val body: String) {
    fun response(): MockResponse = if (status == 204) MockResponse()
        .setResponseCode(204) else jsonResponse(status, wire.parseToJsonElement(body))
}

/** SHA-256 hex of [text] (passwords are kept hashed). */
internal fun sha256(text: String): String = sha256(text.toByteArray())

internal fun sha256(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

/** One in-app notification (NotificationDto). */
internal class Notification(
    val id: String, val clientId: String, val type: String, val title: String, val body: String,
    val link: String?, val data: Map<String, String>?, val createdAt: Instant,
) : Wire {
    var readAt: Instant? = null
    override fun json() = obj(
        "id" to id, "type" to type, "title" to title, "body" to body, "link" to link, "data" to data,
        "readAt" to readAt, "createdAt" to createdAt,
    )
}

/** An uploaded or generated file (FileDto plus its bytes). */
internal class StoredFile(
    val id: String, val clientId: String?, val purpose: String, val fileName: String, val mimeType: String,
    val bytes: ByteArray, val createdAt: Instant, val public: Boolean,
) : Wire {
    override fun json() = obj(
        "id" to id, "purpose" to purpose, "fileName" to fileName, "mimeType" to mimeType,
        "sizeBytes" to bytes.size.toLong(), "createdAt" to createdAt,
    )
}
