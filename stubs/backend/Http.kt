/*
 * Stand-in for the broker's backend, used by runs and tests (not the real server).
 * Shared helpers for every handler file: JSON building and reading, the ApiError failure, the
 * route table the dispatcher matches against, the per-request Call, paging and number formats.
 */
package com.brinolix.client.stubs.backend

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.temporal.ChronoUnit

/** The JSON setup shared with the app: camelCase keys, unknown keys ignored. */
internal val wire = Json { ignoreUnknownKeys = true }

/** A stored object that renders itself as its DTO. */
internal interface Wire {
    /** The DTO as the app decodes it. */
    fun json(): JsonObject
}

/** Turns plain values (strings, numbers, enums, instants, lists, maps, [Wire]) into JSON. */
internal fun js(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is BigDecimal -> JsonPrimitive(value.toPlainString())
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Enum<*> -> JsonPrimitive(value.name)
    is Instant -> JsonPrimitive(iso(value))
    is Wire -> value.json()
    is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to js(it.value) })
    is Iterable<*> -> JsonArray(value.map { js(it) })
    else -> error("no JSON form for ${value::class}")
}

/** A JSON object from key/value pairs; null values stay as explicit nulls. */
internal fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(pairs.associate { it.first to js(it.second) })

/** ISO-8601 instant with milliseconds, as `Instant.parse` reads it. */
internal fun iso(at: Instant): String = at.truncatedTo(ChronoUnit.MILLIS).toString()

/** Money and amounts: two decimals. */
internal fun money(x: BigDecimal): String = x.setScale(2, RoundingMode.HALF_UP).toPlainString()

/** A price at [digits] decimals. */
internal fun px(x: Double, digits: Int): String = BigDecimal(x).setScale(digits, RoundingMode.HALF_UP).toPlainString()

/** A price at [digits] decimals. */
internal fun px(x: BigDecimal, digits: Int): String = x.setScale(digits, RoundingMode.HALF_UP).toPlainString()

internal fun dec(x: Double): BigDecimal = BigDecimal(x).setScale(8, RoundingMode.HALF_UP)

internal val HUNDRED = BigDecimal(100)

/** One field problem inside an ApiError. */
internal data class Detail(val field: String?, val code: String?, val message: String)

/** A failure answered as HTTP [status] with a bare ApiError body. */
internal class ApiException(val status: Int, val code: String, message: String, val details: List<Detail> = emptyList()) :
    RuntimeException(message) {
    /** The ApiError body. */
    fun body(): JsonObject = obj(
        "code" to code, "message" to message,
        "details" to details.map { obj("field" to it.field, "code" to it.code, "message" to it.message) },
    )
}

/** HTTP status of each error code (api.md §3). */
private val statusByCode: Map<String, Int> = mapOf(
    400 to "VALIDATION_FAILED BAD_REQUEST IDEMPOTENCY_KEY_REQUIRED PASSWORD_TOO_WEAK OTP_INVALID OTP_EXPIRED",
    401 to "UNAUTHENTICATED TOKEN_EXPIRED TOKEN_REVOKED INVALID_CREDENTIALS MFA_REQUIRED",
    403 to "FORBIDDEN PERMISSION_DENIED FEATURE_DISABLED EMAIL_NOT_VERIFIED COUNTRY_NOT_ALLOWED CLIENT_BLOCKED " +
        "CLIENT_CLOSED KYC_REQUIRED TRADING_DISABLED WALLET_FROZEN",
    404 to "NOT_FOUND ORDER_NOT_FOUND POSITION_NOT_FOUND",
    409 to "CONFLICT INVALID_STATUS_TRANSITION EMAIL_TAKEN KYC_ALREADY_SUBMITTED APPROPRIATENESS_RETAKE_TOO_SOON " +
        "ACCOUNT_LIMIT_REACHED PRICE_CHANGED PRICE_ALERT_LIMIT_REACHED",
    413 to "FILE_TOO_LARGE",
    415 to "FILE_TYPE_NOT_ALLOWED",
    422 to "IDEMPOTENCY_KEY_REUSED KYC_INCOMPLETE MARKET_CLOSED INVALID_VOLUME MAX_VOLUME_EXCEEDED INVALID_PRICE " +
        "INVALID_STOPS INVALID_EXPIRATION NOT_ENOUGH_MARGIN LEVERAGE_NOT_ALLOWED RISK_CONFIRMATION_REQUIRED DEMO_ONLY " +
        "INSUFFICIENT_FUNDS AMOUNT_BELOW_MIN AMOUNT_ABOVE_MAX DEPOSIT_LIMIT_REACHED METHOD_NOT_AVAILABLE " +
        "CURRENCY_MISMATCH PAYOUT_ACCOUNT_NOT_VERIFIED",
    429 to "RATE_LIMITED OTP_TOO_MANY_ATTEMPTS OTP_RESEND_TOO_SOON",
).flatMap { (status, codes) -> codes.split(' ').map { it to status } }.toMap()

/** Builds the failure for [code], its status taken from the code table. */
internal fun fail(code: String, message: String, vararg details: Detail): ApiException =
    ApiException(statusByCode[code] ?: 400, code, message, details.toList())

/** VALIDATION_FAILED for one field. */
internal fun invalid(field: String, message: String, code: String = "INVALID"): ApiException =
    fail("VALIDATION_FAILED", message, Detail(field, code, message))

internal fun notFound(what: String, code: String = "NOT_FOUND"): ApiException = fail(code, "$what not found")

/** A request's JSON body with typed, validating reads. Absent and null both read as "not given". */
internal class Body(val o: JsonObject) {
    /** True when the key is sent at all (a patch's explicit null counts). */
    fun has(key: String) = key in o
    fun opt(key: String): String? = (o[key] as? JsonPrimitive)?.contentOrNull
    fun str(key: String): String = opt(key)?.takeIf { it.isNotBlank() } ?: throw invalid(key, "$key is required", "REQUIRED")
    fun optInt(key: String): Int? = (o[key] as? JsonPrimitive)
        ?.let { it.intOrNull ?: throw invalid(key, "$key must be a number") }
    fun int(key: String): Int = optInt(key) ?: throw invalid(key, "$key is required", "REQUIRED")
    fun optBool(key: String): Boolean? = (o[key] as? JsonPrimitive)?.booleanOrNull
    fun optDec(key: String): BigDecimal? = opt(key)?.let { it.trim().toBigDecimalOrNull()
        ?: throw invalid(key, "$key must be a number") }
    fun dec(key: String): BigDecimal = optDec(key) ?: throw invalid(key, "$key is required", "REQUIRED")
    fun strings(key: String): List<String> = (o[key] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
        ?: emptyList()
    fun objOrNull(key: String): JsonObject? = o[key] as? JsonObject
    fun map(key: String): Map<String, String> =
        objOrNull(key)?.mapNotNull { (k, v) -> (v as? JsonPrimitive)?.contentOrNull?.let { k to it } }?.toMap() ?: emptyMap()
    /** An enum-valued field, checked against [allowed]. */
    fun optEnum(key: String, allowed: Collection<String>): String? =
        opt(key)?.also { if (it !in allowed) throw invalid(key, "$key must be one of ${allowed.joinToString()}") }
    fun enum(key: String, allowed: Collection<String>): String = optEnum(key, allowed)
        ?: throw invalid(key, "$key is required", "REQUIRED")
}

/** One incoming request: its route parameters, query, body and (when signed in) its session. */
internal class Call(val request: RecordedRequest, val params: Map<String, String>, val state: State) {
    private val url = request.requestUrl!!

    /** The signed-in session, or null for an anonymous request to a public route. */
    var session: Session? = null

    /** The signed-in client; throws 401 on a route reached without a token. */
    val client: Client get() = session?.let { state.clients.getValue(it.clientId) }
        ?: throw fail("UNAUTHENTICATED", "Sign in first")
    val clientOrNull: Client? get() = session?.let { state.clients[it.clientId] }

    val rawBody: String by lazy { request.body.readUtf8() }
    val body: Body by lazy {
        val text = rawBody
        Body(if (text.isBlank()) JsonObject(emptyMap()) else runCatching { wire.parseToJsonElement(text).jsonObject }
            .getOrElse { throw fail("BAD_REQUEST", "Body is not a JSON object") })
    }

    fun p(name: String): String = params.getValue(name)
    fun q(name: String): String? = url.queryParameter(name)?.takeIf { it.isNotEmpty() }
    fun qInt(name: String): Int? = q(name)?.let { it.toIntOrNull() ?: throw invalid(name, "$name must be a number") }
    fun qLong(name: String): Long? = q(name)?.let { it.toLongOrNull() ?: throw invalid(name, "$name must be a number") }
    fun qBool(name: String): Boolean? = q(name)?.toBooleanStrictOrNull()
    fun qInstant(name: String): Instant? = q(name)?.let { parseInstant(name, it) }
    fun header(name: String): String? = request.getHeader(name)
}

internal fun parseInstant(field: String, text: String): Instant =
    runCatching { Instant.parse(text) }.getOrElse { throw invalid(field, "$field must be an ISO-8601 instant") }

/** `{items, page, pageSize, total}` over [all], honouring the `page` and `pageSize` query. */
internal fun <T> Call.page(all: List<T>, extra: Map<String, Any?> = emptyMap(), render: (T) -> Any? = { it }): JsonObject {
    val page = (qInt("page") ?: 1).coerceAtLeast(1)
    val size = (qInt("pageSize") ?: 20).coerceIn(1, 200)
    val items = all.drop((page - 1) * size).take(size).map(render)
    return js(mapOf("items" to items, "page" to page, "pageSize" to size, "total" to all.size) + extra) as JsonObject
}

/** Keeps the items whose instant falls in the `from`/`to` query range. */
internal fun <T> Call.inRange(items: List<T>, at: (T) -> Instant?): List<T> {
    val from = qInstant("from")
    val to = qInstant("to")
    return items.filter { item -> at(item)?.let { (from == null || it >= from) && (to == null || it <= to) } ?: true }
}

/** What a route does: returns a JSON-able value (200), null/Unit (204) or a ready [MockResponse]. */
internal typealias Handler = (Call) -> Any?

/** One route: method, path pattern under /api/v1/ (`{name}` segments are parameters). */
internal class Route(val method: String, pattern: String, val public: Boolean, val idempotent: Boolean, val handler: Handler) {
    val segments = pattern.split('/')
    val literals = segments.count { !it.startsWith("{") }

    /** The path parameters when [path] matches, else null. */
    fun match(path: List<String>): Map<String, String>? {
        if (path.size != segments.size) return null
        val params = HashMap<String, String>()
        for ((seg, part) in segments.zip(path)) {
            if (seg.startsWith("{")) params[seg.trim('{', '}')] = part else if (seg != part) return null
        }
        return params
    }
}

/** The route table; handler files add to it. The most literal match wins (`orders/preview` over `orders/{id}`). */
internal class Routes {
    val all = mutableListOf<Route>()

    fun get(pattern: String, public: Boolean = false, h: Handler) = add("GET", pattern, public, false, h)
    fun post(pattern: String, public: Boolean = false, idempotent: Boolean = false, h: Handler) = add("POST", pattern, public,
        idempotent, h)
    fun put(pattern: String, h: Handler) = add("PUT", pattern, false, false, h)
    fun patch(pattern: String, h: Handler) = add("PATCH", pattern, false, false, h)
    fun delete(pattern: String, h: Handler) = add("DELETE", pattern, false, false, h)

    private fun add(method: String, pattern: String, public: Boolean, idempotent: Boolean, h: Handler) {
        all += Route(method, pattern, public, idempotent, h)
    }

    /** The best route for [method] and [path] with its parameters, or null. */
    fun find(method: String, path: List<String>): Pair<Route, Map<String, String>>? =
        all.filter { it.method == method }.mapNotNull { r -> r.match(path)?.let { r to it } }.maxByOrNull { it.first.literals }

    /** Whether any method serves [path] (for 405 versus 404). */
    fun knows(path: List<String>) = all.any { it.match(path) != null }
}

/** A JSON response with [status]. */
internal fun jsonResponse(status: Int, body: JsonElement): MockResponse =
    MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())

/** Reads a stored JSON object's string field. */
internal fun JsonObject.s(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

/** A JSON array of objects as a list. */
internal fun JsonElement?.objects(): List<JsonObject> = (this as? JsonArray)?.filterIsInstance<JsonObject>() ?: emptyList()
