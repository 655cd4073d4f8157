/*
 * Stand-in for the broker's backend, used by runs and tests (not the real server).
 * Accounts, sessions and tokens: register, password / code / Google sign-in, MFA, refresh with
 * rotation, logout, one-time codes (made up per request, logged, checked with expiry, resend
 * cool-down and attempt limit) and the `auth/…` routes.
 */
package com.brinolix.client.stubs.backend

import kotlinx.serialization.json.JsonObject
import java.time.Duration
import java.time.Instant
import java.util.UUID
import kotlin.random.Random

/** A registered client with everything kept per person. */
internal class Client(
    val id: String, var email: String, var passwordHash: String?, var firstName: String, var lastName: String,
    var countryCode: String, var phone: String?, var language: String, val createdAt: Instant,
    val referralCode: String, val referredBy: String?,
) {
    var emailVerified = false
    var phoneVerified = false
    var status = "ACTIVE"
    var mfaMethod: String? = null
    var googleLinked = false
    var avatarFileId: String? = null
    val settings = LinkedHashMap(DEFAULT_SETTINGS)
    val consents = mutableSetOf<String>()
    val favorites = mutableListOf("EURUSD", "GBPUSD", "XAUUSD", "BTCUSD")
    val devices = LinkedHashMap<String, JsonObject>()
    val kyc = Kyc()
    var closure: Closure? = null
    val storiesSeen = mutableSetOf<String>()
    val reminders = LinkedHashMap<String, Int>()
    val remindersFired = mutableSetOf<String>()
    var share = Share()
    var partnerApplication: JsonObject? = null
    var isPartner = false
    var copyMaster: JsonObject? = null
    val name get() = "$firstName $lastName"
}

/** A signed-in device. */
internal class Session(
    val id: String, val clientId: String, val deviceName: String?, val platform: String?, val createdAt: Instant,
) {
    var lastUsedAt = createdAt
    var revoked = false
}

internal class AccessToken(val sessionId: String, val expiresAt: Instant)

/** A refresh token; a rotated one stays known so its reuse answers TOKEN_REVOKED. */
internal class RefreshToken(val sessionId: String, val expiresAt: Instant) {
    var rotated = false
}

/** One OTP challenge: the code, its destination, expiry, cool-down and attempts. */
internal class Challenge(
    val id: String, val purpose: String, val channel: String, val clientId: String?, val destination: String,
    val code: String, val expiresAt: Instant, val resendAt: Instant,
) : Wire {
    var attempts = 0
    var used = false
    override fun json() = obj(
        "challengeId" to id, "purpose" to purpose, "channel" to channel, "maskedDestination" to mask(destination),
        "codeLength" to CODE_LENGTH, "expiresAt" to expiresAt, "resendAvailableAt" to resendAt,
    )
}

/** A password (or code / Google) sign-in waiting for its second factor. */
internal class MfaPending(val clientId: String, val device: Device, var challengeId: String, val expiresAt: Instant)

/** Device fields sent with a sign-in. */
internal data class Device(val deviceName: String?, val platform: String?)

internal const val CODE_LENGTH = 6
private val CODE_TTL: Duration = Duration.ofSeconds(300)
private val RESEND_AFTER: Duration = Duration.ofSeconds(60)
private const val MAX_ATTEMPTS = 5
private val REFRESH_TTL: Duration = Duration.ofDays(30)
private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

private fun mask(destination: String): String =
    if ('@' in destination) destination.first() + "***@" + destination.substringAfter('@')
    else destination.take(3) + "•".repeat((destination.length - 5).coerceAtLeast(1)) + destination.takeLast(2)

/** Checks the password rules (10–128 chars, a letter and a digit). */
internal fun checkPassword(field: String, password: String) {
    if (password.length !in 10..128 || password.none { it.isLetter() } || password.none { it.isDigit() }) {
        throw fail("PASSWORD_TOO_WEAK", "Use 10–128 characters with a letter and a digit",
            Detail(field, "PASSWORD_TOO_WEAK", "Password too weak"))
    }
}

/** Resolves the bearer token of [call]; throws 401 with the matching code unless [optional]. */
internal fun State.authenticate(call: Call, optional: Boolean) {
    val token = call.header("Authorization")?.removePrefix("Bearer ")?.trim()?.takeIf { it.isNotEmpty() }
    val problem = when {
        token == null -> fail("UNAUTHENTICATED", "Sign in first")
        else -> {
            val access = accessTokens[token]
            val session = access?.let { sessions[it.sessionId] }
            when {
                access == null || session == null -> fail("UNAUTHENTICATED", "Unknown token")
                session.revoked -> fail("TOKEN_REVOKED", "Session was revoked")
                access.expiresAt < Instant.now() -> fail("TOKEN_EXPIRED", "Access token expired")
                else -> {
                    session.lastUsedAt = Instant.now()
                    call.session = session
                    null
                }
            }
        }
    }
    if (problem != null && !optional) throw problem
}

/** Makes a code for [purpose], logs it and stores the challenge; honours the resend cool-down. */
internal fun State.challenge(purpose: String, channel: String, client: Client?, destination: String): Challenge {
    val now = Instant.now()
    challenges.values.lastOrNull { it.purpose == purpose && it.destination == destination && !it.used }?.let {
        if (it.resendAt > now) throw fail("OTP_RESEND_TOO_SOON", "Wait before asking for a new code",
            Detail("resendAvailableAt", "OTP_RESEND_TOO_SOON", it.resendAt.toString()))
    }
    val code = (1..CODE_LENGTH).map { Random.nextInt(10) }.joinToString("")
    val ch = Challenge(UUID.randomUUID().toString(), purpose, channel, client?.id, destination, code, now + CODE_TTL,
        now + RESEND_AFTER)
    challenges[ch.id] = ch
    if (client != null) {
        codes += IssuedCode(destination, purpose, code, ch.id, now)
        println("[stand-in] code for $destination ($purpose): $code")
    }
    return ch
}

/** Checks a code against its challenge and uses it up; OTP_* failures otherwise. */
internal fun State.verifyOtp(challengeId: String, code: String, purpose: String, client: Client?): Challenge {
    val ch = challenges[challengeId]?.takeIf { it.purpose == purpose && !it.used && it.clientId != null &&
        (client == null || it.clientId == client.id) }
        ?: throw fail("OTP_INVALID", "This code is not valid", Detail("code", "OTP_INVALID", "Wrong code"))
    if (ch.expiresAt < Instant.now()) throw fail("OTP_EXPIRED", "The code has expired",
        Detail("code", "OTP_EXPIRED", "Code expired"))
    if (ch.attempts >= MAX_ATTEMPTS) throw fail("OTP_TOO_MANY_ATTEMPTS", "Too many attempts; ask for a new code")
    if (ch.code != code.trim()) {
        ch.attempts++
        throw fail("OTP_INVALID", "Wrong code", Detail("code", "OTP_INVALID", "Wrong code"))
    }
    ch.used = true
    return ch
}

/** AuthTokensDto for a new pair on [session]; the previous refresh token becomes rotated. */
internal fun State.issueTokens(session: Session): JsonObject {
    refreshTokens.values.filter { it.sessionId == session.id }.forEach { it.rotated = true }
    val now = Instant.now()
    val access = "at_" + UUID.randomUUID()
    val refresh = "rt_" + UUID.randomUUID()
    val accessExp = now + config.accessTokenTtl
    val refreshExp = now + REFRESH_TTL
    accessTokens[access] = AccessToken(session.id, accessExp)
    refreshTokens[refresh] = RefreshToken(session.id, refreshExp)
    return obj(
        "tokenType" to "Bearer", "accessToken" to access, "accessTokenExpiresAt" to accessExp,
        "refreshToken" to refresh, "refreshTokenExpiresAt" to refreshExp,
    )
}

/** Revokes [session] and closes its sockets with [closeCode] (null keeps them open, unauthenticated). */
internal fun State.revoke(session: Session, closeCode: Int?) {
    session.revoked = true
    hub.sessionEnded(session.id, closeCode)
}

/** The LoginResponse for [client]: OK with tokens, or MFA_REQUIRED with a challenge. */
internal fun State.signIn(client: Client, device: Device): JsonObject {
    when (client.status) {
        "BLOCKED" -> throw fail("CLIENT_BLOCKED", "This account is blocked")
        "CLOSED" -> throw fail("CLIENT_CLOSED", "This account is closed")
    }
    val method = client.mfaMethod ?: return success(client, device, "OK")
    val ch = mfaChallenge(client, method)
    val token = "mfa_" + UUID.randomUUID()
    mfaPending[token] = MfaPending(client.id, device, ch.id, Instant.now() + Duration.ofMinutes(10))
    return obj("type" to "MFA_REQUIRED", "mfaToken" to token, "method" to method, "challenge" to ch)
}

private fun State.mfaChallenge(client: Client, method: String): Challenge =
    if (method == "SMS_OTP" && client.phone != null) challenge("LOGIN", "SMS", client, client.phone!!)
    else challenge("LOGIN", "EMAIL", client, client.email)

/** AuthSuccessResponse on a new session; [type] adds the LoginResponse discriminator. */
private fun State.success(client: Client, device: Device, type: String?): JsonObject {
    val session = Session(id("ses"), client.id, device.deviceName, device.platform, Instant.now())
    sessions[session.id] = session
    val body = obj("tokens" to issueTokens(session), "client" to me(client))
    return if (type == null) body else JsonObject(mapOf("type" to js(type)) + body)
}

private fun Body.device() = Device(opt("deviceName"), opt("platform"))

private fun Body.email(): String = str("email").trim().lowercase()
    .also { if (!EMAIL.matches(it)) throw invalid("email", "Enter a valid email") }

/** Checks the sign-up fields shared by register and Google sign-up. */
private fun State.checkSignup(b: Body, first: String?, last: String?) {
    if (first.isNullOrBlank()) throw invalid("firstName", "firstName is required", "REQUIRED")
    if (last.isNullOrBlank()) throw invalid("lastName", "lastName is required", "REQUIRED")
    val country = countries.firstOrNull { it.code == b.str("countryCode") } ?: throw invalid("countryCode", "Unknown country")
    if (!country.allowed) throw fail("COUNTRY_NOT_ALLOWED", "We can't open accounts in ${country.name}",
        Detail("countryCode", "COUNTRY_NOT_ALLOWED", "Not available"))
    if (b.optBool("acceptTerms") != true) throw invalid("acceptTerms", "Accept the terms to continue", "REQUIRED")
}

/** Creates a client with a USD wallet, a demo account and the sign-up consents. */
internal fun State.register(email: String, password: String?, first: String, last: String, country: String, phone: String?,
                            language: String?, referralCode: String?): Client {
    val referrer = referralCode?.let { code -> clients.values.firstOrNull { it.referralCode.equals(code, true) } }
    val client = Client(id("cli"), email, password?.let(::sha256), first.trim(), last.trim(), country, phone, language ?: "en",
        Instant.now(), "R" + (100000 + clients.size * 7919 % 900000), referrer?.id)
    clients[client.id] = client
    client.consents += legalDocuments.filter { it.signup }.map { it.id }
    openWallet(client, "USD")
    openTradingAccount(client, accountTypes.first { it.type == "DEMO" }, "USD", null, null)
    return client
}

/** The `auth/…` routes. */
internal fun Routes.auth(s: State) {
    post("auth/register", public = true) { c ->
        val b = c.body
        val email = b.email()
        checkPassword("password", b.str("password"))
        s.checkSignup(b, b.opt("firstName"), b.opt("lastName"))
        if (s.clientByEmail(email) != null) throw fail("EMAIL_TAKEN", "This email is already registered",
            Detail("email", "EMAIL_TAKEN", "Email taken"))
        val client = s.register(email, b.str("password"), b.str("firstName"), b.str("lastName"), b.str("countryCode"),
            b.opt("phone"), b.opt("language"), b.opt("referralCode"))
        s.success(client, b.device(), null)
    }
    post("auth/login", public = true) { c ->
        val b = c.body
        val client = s.clientByEmail(b.str("email"))
        if (client?.passwordHash == null || client.passwordHash != sha256(b.opt("password") ?: "")) {
            throw fail("INVALID_CREDENTIALS", "Wrong email or password")
        }
        s.signIn(client, b.device())
    }
    post("auth/login/mfa", public = true) { c ->
        val pending = s.mfaPending[c.body.str("mfaToken")]?.takeIf { it.expiresAt > Instant.now() }
            ?: throw fail("TOKEN_EXPIRED", "Sign in again")
        val client = s.client(pending.clientId)
        s.verifyOtp(pending.challengeId, c.body.str("code"), "LOGIN", client)
        s.mfaPending.remove(c.body.str("mfaToken"))
        s.success(client, pending.device, null)
    }
    post("auth/login/mfa/resend", public = true) { c ->
        val pending = s.mfaPending[c.body.str("mfaToken")]?.takeIf { it.expiresAt > Instant.now() }
            ?: throw fail("TOKEN_EXPIRED", "Sign in again")
        val client = s.client(pending.clientId)
        s.mfaChallenge(client, client.mfaMethod ?: "EMAIL_OTP").also { pending.challengeId = it.id }
    }
    post("auth/google", public = true) { c ->
        val b = c.body
        val parts = b.str("idToken").split(':', limit = 4)
        if (parts.size != 4 || parts[0] != "standin-google" || !EMAIL.matches(parts[1])) {
            throw fail("INVALID_CREDENTIALS", "Google sign-in failed; try again")
        }
        val email = parts[1].lowercase()
        val known = s.clientByEmail(email)
        when {
            known != null -> s.signIn(known.also { it.googleLinked = true; it.emailVerified = true }, b.device())
            b.optBool("acceptTerms") != true || b.opt("countryCode") == null -> obj(
                "type" to "SIGNUP_REQUIRED", "email" to email, "firstName" to parts[2].ifBlank { null },
                "lastName" to parts[3].ifBlank { null }, "missing" to listOf("countryCode", "acceptTerms"),
            )
            else -> {
                val first = b.opt("firstName") ?: parts[2]
                val last = b.opt("lastName") ?: parts[3]
                s.checkSignup(b, first, last)
                val client = s.register(email, null, first, last, b.str("countryCode"),
                    b.opt("phone"), b.opt("language"), b.opt("referralCode"))
                client.googleLinked = true
                client.emailVerified = true
                s.signIn(client, b.device())
            }
        }
    }
    post("auth/refresh", public = true) { c ->
        val token = s.refreshTokens[c.body.str("refreshToken")] ?: throw fail("UNAUTHENTICATED", "Unknown refresh token")
        val session = s.sessions.getValue(token.sessionId)
        when {
            session.revoked || token.rotated -> throw fail("TOKEN_REVOKED", "Refresh token was revoked")
            token.expiresAt < Instant.now() -> throw fail("TOKEN_EXPIRED", "Refresh token expired")
        }
        s.issueTokens(session)
    }
    post("auth/logout", public = true) { c ->
        val session = c.body.opt("refreshToken")?.let { s.refreshTokens[it] }?.let { s.sessions[it.sessionId] } ?: c.session
        session?.let { s.revoke(it, null) }
        null
    }
    post("auth/logout-all") { c ->
        s.sessions.values.filter { it.clientId == c.client.id && !it.revoked }
            .forEach { s.revoke(it, if (it == c.session) null else 4003) }
        null
    }
    post("auth/otp/request") { c ->
        val client = c.client
        val purpose = c.body.enum("purpose", listOf("VERIFY_EMAIL", "VERIFY_PHONE", "CHANGE_PASSWORD", "ENABLE_MFA",
            "DISABLE_MFA", "WITHDRAWAL"))
        var channel = c.body.optEnum("channel", listOf("EMAIL", "SMS")) ?: if (purpose == "VERIFY_PHONE") "SMS" else "EMAIL"
        when (purpose) {
            "VERIFY_EMAIL" -> if (client.emailVerified) throw fail("CONFLICT", "Email is already verified")
            "VERIFY_PHONE" -> {
                if (client.phone == null) throw invalid("phone", "Add a phone number first", "REQUIRED")
                if (client.phoneVerified) throw fail("CONFLICT", "Phone is already verified")
                channel = "SMS"
            }
            "DISABLE_MFA" -> if (client.mfaMethod == null) throw fail("CONFLICT", "Two-factor is off")
        }
        if (channel == "SMS" && purpose != "VERIFY_PHONE" && !client.phoneVerified) throw invalid("channel",
            "Verify your phone first")
        s.challenge(purpose, channel, client, if (channel == "SMS") client.phone!! else client.email)
    }
    post("auth/email/verify") { c ->
        s.verifyOtp(c.body.str("challengeId"), c.body.str("code"), "VERIFY_EMAIL", c.client)
        c.client.emailVerified = true
        s.me(c.client)
    }
    post("auth/phone/verify") { c ->
        s.verifyOtp(c.body.str("challengeId"), c.body.str("code"), "VERIFY_PHONE", c.client)
        c.client.phoneVerified = true
        s.me(c.client)
    }
    post("auth/password/forgot", public = true) { c ->
        val email = c.body.email()
        s.challenge("RESET_PASSWORD", "EMAIL", s.clientByEmail(email), email)
    }
    post("auth/password/reset", public = true) { c ->
        val b = c.body
        val ch = s.verifyOtp(b.str("challengeId"), b.str("code"), "RESET_PASSWORD", null)
        checkPassword("newPassword", b.str("newPassword"))
        val client = s.client(ch.clientId!!)
        client.passwordHash = sha256(b.str("newPassword"))
        s.sessions.values.filter { it.clientId == client.id && !it.revoked }.forEach { s.revoke(it, 4003) }
        s.notify(client, "SECURITY", "Password reset", "Your password was reset. All devices were signed out.")
        null
    }
    post("auth/passwordless/start", public = true) { c ->
        val email = c.body.email()
        s.challenge("PASSWORDLESS_LOGIN", "EMAIL", s.clientByEmail(email), email)
    }
    post("auth/passwordless/verify", public = true) { c ->
        val ch = s.verifyOtp(c.body.str("challengeId"), c.body.str("code"), "PASSWORDLESS_LOGIN", null)
        s.signIn(s.client(ch.clientId!!), c.body.device())
    }
}
