/*
 * Stand-in for the broker's backend, used by runs and tests (not the real server).
 * The entry point: starts an OkHttp MockWebServer on a free port of 127.0.0.1, routes REST calls
 * under /api/v1/ by method and path to the handler files, upgrades /ws to the realtime socket,
 * seeds one ready user and runs the market timer. `main` runs it standalone.
 */
package com.brinolix.client.stubs.backend

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import java.math.BigDecimal
import java.net.InetAddress
import java.time.Instant

/**
 * The broker backend's in-memory stand-in. Point the app's `NetworkConfig.apiOrigin` at [origin]
 * and its websocket URL at [webSocketUrl].
 */
class StandInBackend(config: StandInConfig = StandInConfig()) {
    private val state = State(config)
    private val server = MockWebServer()
    private val routes = Routes()
    private lateinit var content: Content

    /** `http://127.0.0.1:PORT` once started. */
    val origin: String get() = state.origin

    /** `ws://127.0.0.1:PORT/ws` once started. */
    val webSocketUrl: String get() = origin.replaceFirst("http", "ws") + "/ws"

    /** Every one-time code made so far, oldest first. */
    val codes: List<IssuedCode> get() = synchronized(state) { state.codes.toList() }

    /** The latest code sent to [destination] (an email or phone), optionally for one OTP [purpose]. */
    fun lastCode(destination: String, purpose: String? = null): String? =
        codes.lastOrNull { it.destination.equals(destination, ignoreCase = true) && (purpose == null || it.purpose == purpose) }
            ?.code

    /** The channels of each socket signed in as [email]'s client (a test watches the realtime link with it). */
    fun sockets(email: String): List<Set<String>> = synchronized(state) {
        state.clientByEmail(email)?.let { state.hub.channelsOf(it.id) }.orEmpty()
    }

    /** Closes [email]'s sockets with [code], as a dropped link or a server restart would. */
    fun dropSockets(email: String, code: Int) = synchronized(state) {
        state.clientByEmail(email)?.let { state.hub.close(it.id, code) }
    }

    /** Lets [email]'s access tokens run out now; [refreshToo] revokes its refresh tokens as well. */
    fun expireTokens(email: String, refreshToo: Boolean = false) = synchronized(state) {
        val client = state.clientByEmail(email) ?: return@synchronized
        val sessions = state.sessions.values.filter { it.clientId == client.id }.map { it.id }.toSet()
        state.accessTokens.replaceAll { _, t -> if (t.sessionId in sessions) AccessToken(t.sessionId, Instant.now().minusSeconds(1)) else t }
        if (refreshToo) state.refreshTokens.values.filter { it.sessionId in sessions }.forEach { it.rotated = true }
    }

    /**
     * Stores an in-app notification for [email] and pushes it on the realtime socket, as the
     * backend's own events do; returns its id.
     */
    fun notify(email: String, type: String, title: String, body: String, link: String? = null): String = synchronized(state) {
        state.notify(state.clientByEmail(email)!!, type, title, body, link)
        state.notifications.last().id
    }

    /** The push token of each device [email] has registered (`PUT me/devices`), by device id. */
    fun pushTokens(email: String): Map<String, String?> = synchronized(state) {
        state.clientByEmail(email)?.devices.orEmpty().mapValues { (_, d) -> (d["pushToken"] as? JsonPrimitive)?.contentOrNull }
    }

    /** What `meta/config` advertises to Android: the lowest supported build and the APK's version. */
    fun advertiseAndroid(minVersionCode: Int, apkVersionCode: Int) = synchronized(state) {
        state.androidMinVersion = minVersionCode
        state.apkVersion = apkVersionCode
    }

    /** Starts the server on [port] (0: any free one), seeds the ready user and the market timer. */
    fun start(port: Int = 0): StandInBackend {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        synchronized(state) {
            state.origin = "http://127.0.0.1:${server.port}"
            content = Content(state)
            routes.auth(state)
            routes.me(state)
            routes.meta(state, Apk(state.config.seed))
            routes.funds(state)
            routes.market(state)
            routes.trading(state)
            routes.performance(state)
            routes.content(state, content)
            routes.support(state)
            routes.referrals(state)
            seed()
        }
        if (state.config.tickMillis > 0) state.every(state.config.tickMillis) { step() }
        return this
    }

    /** Stops the timer and the server (open sockets are dropped). */
    fun shutdown() {
        state.stop()
        server.shutdown()
    }

    /** One market step: prices move, pending orders, stops and alerts run, quotes are pushed. */
    fun tick() = synchronized(state) { step() }

    /** Puts [symbol]'s mid price at [mid] and runs the trading rules (to trigger orders and alerts on purpose). */
    fun setPrice(symbol: String, mid: Double) = synchronized(state) {
        state.market.set(symbol, mid)
        state.runTrading()
        state.hub.pushQuotes()
    }

    private fun step() {
        state.market.step()
        state.runTrading()
        state.fireReminders(content)
        state.hub.pushQuotes()
    }

    private fun handle(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return jsonResponse(400, fail("BAD_REQUEST", "Bad request").body())
        if (url.encodedPath == "/ws") return MockResponse().withWebSocketUpgrade(synchronized(state) { state.hub.open() })
        val segments = url.pathSegments.filter { it.isNotEmpty() }
        if (segments.take(2) != listOf("api", "v1")) return jsonResponse(404, notFound("Path").body())
        val path = segments.drop(2)
        return synchronized(state) {
            try {
                val (route, params) = routes.find(request.method ?: "GET", path)
                    ?: throw if (routes.knows(path)) ApiException(405, "BAD_REQUEST", "Method not allowed") else notFound("Path")
                val call = Call(request, params, state)
                state.authenticate(call, optional = route.public)
                if (route.idempotent) idempotent(call, route) else render(route.handler(call))
            } catch (e: ApiException) {
                jsonResponse(e.status, e.body())
            } catch (e: Exception) {
                e.printStackTrace()
                jsonResponse(500, ApiException(500, "INTERNAL_ERROR", e.toString()).body())
            }
        }
    }

    private fun render(result: Any?): MockResponse = when (result) {
        null, Unit -> MockResponse().setResponseCode(204)
        is MockResponse -> result
        else -> jsonResponse(200, js(result))
    }

    /** Runs an Idempotency-Key route once per key; a retry with the same body gets the first answer. */
    private fun idempotent(call: Call, route: Route): MockResponse {
        val key = call.header("Idempotency-Key")?.takeIf { it.isNotBlank() }
            ?: throw fail("IDEMPOTENCY_KEY_REQUIRED", "Idempotency-Key header is required")
        val slot = "${call.client.id}|$key"
        state.replays[slot]?.let { (body, replay) ->
            if (body != call.rawBody) throw fail("IDEMPOTENCY_KEY_REUSED", "This Idempotency-Key was used for another request")
            return replay.response()
        }
        val result = route.handler(call)
        val replay = if (result == null || result == Unit) Replay(204, "") else Replay(200, js(result).toString())
        state.replays[slot] = call.rawBody to replay
        return replay.response()
    }

    /** The ready user: verified, KYC approved, funded USD wallet, demo and real accounts, some history. */
    private fun seed() = with(state) {
        val demo = register(DEMO_EMAIL, DEMO_PASSWORD, "Demo", "Trader", "GB", "+447700900123", "en", null)
        demo.emailVerified = true
        demo.phoneVerified = true
        demo.consents += legalDocuments.map { it.id }
        val kyc = demo.kyc
        kyc.personal = obj("firstName" to "Demo", "lastName" to "Trader", "middleName" to null, "dateOfBirth" to "1990-04-12",
            "nationality" to "GB", "placeOfBirth" to "London")
        kyc.address = obj("line1" to "1 Example Street", "line2" to null, "city" to "London", "state" to null,
            "postalCode" to "EC1A 1AA", "countryCode" to "GB")
        kyc.financial = obj("employmentStatus" to "EMPLOYED", "occupation" to "Engineer", "annualIncome" to "FROM_50K_TO_100K",
            "sourceOfFunds" to "SALARY", "tradingExperience" to "ONE_TO_3_YEARS")
        kyc.tax = obj("taxCountry" to "GB", "taxId" to null, "usPerson" to false)
        kyc.passed = true; kyc.score = 4; kyc.takenAt = Instant.now()
        for ((type, side) in listOf("PASSPORT" to "SINGLE", "PROOF_OF_ADDRESS" to "SINGLE")) {
            val file = StoredFile(id("file"), demo.id, "KYC_DOCUMENT", "${type.lowercase()}.png", "image/png",
                png(64, 64) { _, _ -> 0xCCCCCC }, Instant.now(), false)
            files[file.id] = file
            kyc.documents += KycDocument(id("doc"), type, side, file, Instant.now())
        }
        kyc.status = "PENDING_REVIEW"
        approveKyc(demo)

        val wallet = wallets.values.first { it.clientId == demo.id }
        val card = depositMethods.first()
        val deposit = Deposit(id("dep"), "DEP-${number()}", demo.id, wallet, card, BigDecimal(7000), card.fee(BigDecimal(7000)),
            null, null, null)
        deposit.move("AWAITING_PAYMENT", "CLIENT")
        deposit.txn = ledger(Txn(id("txn"), deposit.reference, demo.id, "DEPOSIT", "IN", deposit.amount, "USD", deposit.fee,
            "Deposit by ${card.name}", wallet.id, null, depositId = deposit.id))
        deposits[deposit.id] = deposit
        deposit.move("UNDER_REVIEW", "SYSTEM")
        completeDeposit(deposit)

        val real = openTradingAccount(demo, accountTypes.first { it.id == "real-standard" }, "USD", 100, "Main")
        wallet.available -= BigDecimal(2000)
        real.balance += BigDecimal(2000)
        real.operations += BalanceOp(id("bop"), Instant.now(), BigDecimal(2000), "DEPOSIT")
        ledger(Txn(id("txn"), "TRF-${number()}", demo.id, "TRANSFER", "OUT", BigDecimal(2000), "USD", BigDecimal.ZERO,
            "Transfer to account #${real.number}", wallet.id, real.id), "COMPLETED")

        PayoutAccount(id("pay"), demo.id, "BANK_ACCOUNT", "My bank", "•••• 4521")
            .also { it.status = "VERIFIED"; it.isDefault = true; payoutAccounts[it.id] = it }

        val eur = market.instrument("EURUSD")
        val alertAt = BigDecimal(market.mid("EURUSD") * 1.01).setScale(eur.digits, java.math.RoundingMode.HALF_UP)
        PriceAlert(id("alr"), demo.id, eur, "ABOVE", "BID", alertAt, "Breakout", null).also { alerts[it.id] = it }

        val friend = register("sam.friend@example.com", DEMO_PASSWORD, "Sam", "Friend", "DE", null, "en", demo.referralCode)
        friend.emailVerified = true
        commissions += Commission(id("com"), demo.id, friend, "EURUSD", BigDecimal("1.50"))
        commissions += Commission(id("com"), demo.id, friend, "XAUUSD", BigDecimal("0.80"))

        notify(demo, "SYSTEM", "Welcome", "Your demo and real accounts are ready. Happy trading!", "/trade")
        notifications.forEach { it.readAt = it.readAt ?: Instant.now() }
        notify(demo, "PROMO", "Invite friends", "Earn 5 USD for every lot your friends trade.", "/referrals")
        codes.clear()
    }

    companion object {
        /** The seeded user's email. */
        const val DEMO_EMAIL = "demo@example.com"

        /** The seeded user's password. */
        const val DEMO_PASSWORD = "Passw0rd!23"
    }
}

/** Runs the stand-in until the process is stopped and prints where it listens. */
fun main() {
    val backend = StandInBackend().start()
    println("[stand-in] broker backend at ${backend.origin} (REST ${backend.origin}/api/v1/, websocket ${backend.webSocketUrl})")
    println("[stand-in] sign in as ${StandInBackend.DEMO_EMAIL} / ${StandInBackend.DEMO_PASSWORD}; codes are printed here")
    Thread.currentThread().join()
}
