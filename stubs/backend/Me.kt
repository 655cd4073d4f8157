/*
 * Stand-in for the broker's backend, used by runs and tests (not the real server).
 * The signed-in client's own data: profile (MeDto and its flags), settings, consents, devices,
 * sessions, two-factor, password change, avatar, favourites, account closure, the KYC steps,
 * documents and appropriateness test, and the in-app notifications.
 */
package com.brinolix.client.stubs.backend

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import java.time.Duration
import java.time.Instant
import java.time.LocalDate

/** Settings a new client starts with (ClientSettingsDto). */
internal val DEFAULT_SETTINGS: Map<String, Any?> = linkedMapOf(
    "theme" to "SYSTEM", "chartColorScheme" to "GREEN_RED", "chartType" to "CANDLES", "language" to "en",
    "quickTrading" to false, "oneTapTrading" to false, "quickClosing" to false, "defaultVolume" to null,
    "showPendingOrdersOnChart" to true, "showPriceAlertsOnChart" to true, "soundsEnabled" to true,
    "notifyTrading" to true, "notifyPriceAlerts" to true, "notifyFunds" to true, "notifyNews" to true,
    "notifyEconomicEvents" to true, "emailMarketing" to false,
)

private val SETTING_ENUMS = mapOf(
    "theme" to listOf("DARK", "LIGHT", "SYSTEM"),
    "chartColorScheme" to listOf("GREEN_RED", "RED_GREEN", "BLUE_ORANGE", "MONOCHROME"),
    "chartType" to listOf("CANDLES", "BARS", "LINE", "AREA"),
    "language" to listOf("en", "ur"),
)

/** A request to close the client's account (AccountClosureDto). */
internal class Closure(val id: String, val reason: String, val comment: String?, val deletePersonalData: Boolean,
    val createdAt: Instant) : Wire {
    var status = "PENDING"
    override fun json() = obj(
        "id" to id, "reason" to reason, "comment" to comment, "deletePersonalData" to deletePersonalData,
        "status" to status, "createdAt" to createdAt, "reviewedAt" to null,
    )
}

/** The KYC record of one client. */
internal class Kyc {
    var status = "NOT_STARTED"
    var personal: JsonObject? = null
    var address: JsonObject? = null
    var financial: JsonObject? = null
    var tax: JsonObject? = null
    var passed: Boolean? = null
    var score: Int? = null
    var takenAt: Instant? = null
    var acknowledged = false
    var retakeAt: Instant? = null
    val documents = mutableListOf<KycDocument>()
    var submittedAt: Instant? = null
    var reviewedAt: Instant? = null
    val approved get() = status == "APPROVED"
}

/** One uploaded identity or address document. */
internal class KycDocument(val id: String, val type: String, val side: String, val file: StoredFile,
    val uploadedAt: Instant) : Wire {
    var status = "PENDING"
    var reviewedAt: Instant? = null
    override fun json() = obj(
        "id" to id, "type" to type, "side" to side, "status" to status, "fileId" to file.id, "fileName" to file.fileName,
        "rejectionReason" to null, "rejectionNote" to null, "uploadedAt" to uploadedAt, "reviewedAt" to reviewedAt,
    )
}

private val IDENTITY = setOf("PASSPORT", "NATIONAL_ID", "DRIVING_LICENSE", "RESIDENCE_PERMIT")
private val ADDRESS_PROOF = setOf("PROOF_OF_ADDRESS", "BANK_STATEMENT")

/** Step key → (level, required). */
private val STEPS = linkedMapOf(
    "PERSONAL" to ("BASIC" to true), "ADDRESS" to ("BASIC" to true), "FINANCIAL" to ("FULL" to true), "TAX" to ("FULL" to true),
    "APPROPRIATENESS" to ("FULL" to true), "IDENTITY_DOCUMENT" to ("FULL" to true), "ADDRESS_DOCUMENT" to ("FULL" to true),
    "SELFIE" to ("FULL" to false),
)

private fun Kyc.docStatus(types: Set<String>): String {
    val docs = documents.filter { it.type in types }
    return when {
        docs.any { it.status == "APPROVED" } -> "DONE"
        docs.any { it.status == "PENDING" } -> "PENDING"
        docs.isNotEmpty() -> "REJECTED"
        else -> "TODO"
    }
}

/** TODO / PENDING / DONE / REJECTED of each step. */
internal fun Kyc.stepStatus(key: String): String = when (key) {
    "PERSONAL" -> if (personal != null) "DONE" else "TODO"
    "ADDRESS" -> if (address != null) "DONE" else "TODO"
    "FINANCIAL" -> if (financial != null) "DONE" else "TODO"
    "TAX" -> if (tax != null) "DONE" else "TODO"
    "APPROPRIATENESS" -> if (passed == true || acknowledged) "DONE" else "TODO"
    "IDENTITY_DOCUMENT" -> docStatus(IDENTITY)
    "ADDRESS_DOCUMENT" -> docStatus(ADDRESS_PROOF)
    else -> docStatus(setOf("SELFIE"))
}

internal fun State.level(c: Client) = when {
    c.kyc.approved -> "FULL"
    c.kyc.personal != null && c.kyc.address != null && c.emailVerified -> "BASIC"
    else -> "NONE"
}

/** Ids of the legal documents the client still has to accept. */
internal fun pendingConsents(c: Client) = legalDocuments.filter { it.requiresAcceptance && it.id !in c.consents }.map { it.id }

/** ClientFlagsDto: what the client may do and the next steps. */
private fun State.flags(c: Client): JsonObject {
    val kyc = c.kyc
    val hasReal = accounts.values.any { it.clientId == c.id && it.type == "REAL" && it.status != "ARCHIVED" }
    val funded = deposits.values.any { it.clientId == c.id && it.status == "COMPLETED" }
    val canDeposit = c.emailVerified && c.status == "ACTIVE"
    val done = STEPS.keys.count { kyc.stepStatus(it) == "DONE" } + (if (c.emailVerified) 1 else 0)
    val open = kyc.status in setOf("NOT_STARTED", "IN_PROGRESS", "ADDITIONAL_INFO_REQUIRED", "REJECTED")
    val steps = buildList {
        if (!c.emailVerified) add("VERIFY_EMAIL")
        if (open && listOf("PERSONAL", "ADDRESS", "FINANCIAL", "TAX")
            .any { kyc.stepStatus(it) != "DONE" }) add("COMPLETE_PROFILE")
        if (open && kyc.stepStatus("APPROPRIATENESS") != "DONE") add("TAKE_APPROPRIATENESS_TEST")
        if (open && listOf("IDENTITY_DOCUMENT", "ADDRESS_DOCUMENT")
            .any { kyc.stepStatus(it) in setOf("TODO", "REJECTED") }) add("UPLOAD_DOCUMENTS")
        if (pendingConsents(c).isNotEmpty()) add("ACCEPT_LEGAL_DOCUMENTS")
        if (kyc.status == "PENDING_REVIEW") add("WAIT_FOR_REVIEW")
        if (kyc.approved && !hasReal) add("CREATE_REAL_ACCOUNT")
        if (canDeposit && !funded) add("DEPOSIT")
        if (kyc.status == "REJECTED") add("CONTACT_SUPPORT")
    }
    return obj(
        "canDeposit" to canDeposit, "canWithdraw" to (canDeposit && kyc.approved), "canTradeReal" to kyc.approved,
        "hasRealAccount" to hasReal, "hasFunded" to funded, "profileCompletionPercent" to done * 100 / (STEPS.size + 1),
        "pendingConsentDocumentIds" to pendingConsents(c), "nextSteps" to steps,
    )
}

/** MeDto of [c]. */
internal fun State.me(c: Client): JsonObject = obj(
    "id" to c.id, "email" to c.email, "emailVerified" to c.emailVerified, "phone" to c.phone, "phoneVerified" to c.phoneVerified,
    "firstName" to c.firstName, "lastName" to c.lastName, "countryCode" to c.countryCode, "language" to c.language,
    "timezone" to null, "status" to c.status, "category" to "RETAIL", "mfaEnabled" to (c.mfaMethod != null),
    "mfaMethod" to c.mfaMethod, "kyc" to obj("status" to c.kyc.status, "level" to level(c)), "referralCode" to c.referralCode,
    "hasPassword" to (c.passwordHash != null), "googleLinked" to c.googleLinked,
    "avatarUrl" to c.avatarFileId?.let { "$api/files/$it/public" }, "flags" to flags(c), "createdAt" to c.createdAt,
)

/** KycProfileDto of [c]. */
internal fun State.kycProfile(c: Client): JsonObject {
    val k = c.kyc
    val personal = k.personal ?: obj(
        "firstName" to c.firstName, "lastName" to c.lastName, "middleName" to null, "dateOfBirth" to null,
        "nationality" to null, "placeOfBirth" to null,
    )
    return obj(
        "status" to k.status, "level" to level(c),
        "steps" to STEPS.map { (key, v) -> obj("key" to key, "status" to k.stepStatus(key), "required" to v.second,
            "level" to v.first) },
        "personal" to personal, "address" to k.address, "financial" to k.financial, "tax" to k.tax,
        "appropriateness" to obj("passed" to k.passed, "score" to k.score, "takenAt" to k.takenAt,
            "riskAcknowledged" to k.acknowledged, "canRetakeAt" to k.retakeAt),
        "documents" to k.documents, "rejection" to null, "infoRequest" to null, "submittedAt" to k.submittedAt,
        "reviewedAt" to k.reviewedAt,
    )
}

/** Copies the listed fields of [b] into one object, required ones checked and enums validated. */
private fun Body.record(required: List<String>, optional: List<String>, enums: Map<String,
    List<String>> = emptyMap()): JsonObject {
    required.forEach { str(it) }
    enums.forEach { (k, v) -> optEnum(k, v) }
    return JsonObject((required + optional).associateWith { k -> o[k]?.takeIf { it is JsonPrimitive &&
        it.contentOrNull?.isNotBlank() == true } ?: js(null) })
}

private fun Client.editKyc(): Kyc = kyc.also {
    if (it.status == "PENDING_REVIEW" || it.status == "APPROVED") throw fail("KYC_ALREADY_SUBMITTED",
        "Your details are under review or approved")
    if (it.status == "NOT_STARTED") it.status = "IN_PROGRESS"
}

/** The appropriateness test: question id → (text, multiple, options, correct option ids). */
private val TEST = listOf(
    Question("q1", "What does leverage do to your losses?", false,
        listOf("q1a" to "Magnifies them along with profits", "q1b" to "Limits them to the deposit", "q1c" to "Nothing"),
        setOf("q1a")),
    Question("q2", "What does a stop-loss order do?", false,
        listOf("q2a" to "Closes the position at a set loss level", "q2b" to "Guarantees a profit", "q2c" to "Adds margin"),
        setOf("q2a")),
    Question("q3", "What can happen when your margin level falls to the stop-out level?", false,
        listOf("q3a" to "Nothing", "q3b" to "Positions are closed automatically", "q3c" to "The broker adds funds"),
        setOf("q3b")),
    Question("q4", "Which are true of CFDs?", true,
        listOf("q4a" to "You do not own the underlying asset", "q4b" to "Losses can exceed a single trade's margin",
            "q4c" to "Prices never gap"),
        setOf("q4a", "q4b")),
)

private class Question(val id: String, val text: String, val multiple: Boolean, val options: List<Pair<String, String>>,
    val correct: Set<String>)

/** The `me/…`, `kyc/…` and `notifications*` routes. */
internal fun Routes.me(s: State) {
    get("me") { c -> s.me(c.client) }
    patch("me") { c ->
        val client = c.client
        val b = c.body
        if ((b.opt("firstName") != null || b.opt("lastName") != null) && client.kyc.approved) throw fail("CONFLICT",
            "Names can't change after verification")
        b.opt("firstName")?.let { client.firstName = it.trim()
            .ifEmpty { throw invalid("firstName", "Enter your first name", "REQUIRED") } }
        b.opt("lastName")?.let { client.lastName = it.trim()
            .ifEmpty { throw invalid("lastName", "Enter your last name", "REQUIRED") } }
        b.opt("phone")?.let {
            if (!Regex("^\\+[\\d\\s()-]{7,24}$").matches(it)) throw invalid("phone", "Enter the number with its country code")
            val phone = it.filter { ch -> ch == '+' || ch.isDigit() }
            if (phone != client.phone) { client.phone = phone; client.phoneVerified = false }
        }
        s.me(client)
    }
    post("me/password") { c ->
        val client = c.client
        val b = c.body
        if (client.passwordHash != null && client.passwordHash != sha256(b.opt("currentPassword") ?: "")) {
            throw fail("INVALID_CREDENTIALS", "Current password is wrong",
                Detail("currentPassword", "INVALID_CREDENTIALS", "Wrong password"))
        }
        checkPassword("newPassword", b.str("newPassword"))
        if (client.passwordHash == sha256(b.str("newPassword"))) throw invalid("newPassword",
            "Choose a password you haven't used")
        s.verifyOtp(b.str("challengeId"), b.str("code"), "CHANGE_PASSWORD", client)
        client.passwordHash = sha256(b.str("newPassword"))
        s.sessions.values.filter { it.clientId == client.id && it != c.session && !it.revoked }.forEach { s.revoke(it, 4003) }
        s.notify(client, "SECURITY", "Password changed", "Your password was changed. Other devices were signed out.")
        null
    }
    put("me/avatar") { c ->
        val file = s.files[c.body.str("fileId")]?.takeIf { it.clientId == c.client.id && it.mimeType.startsWith("image/") }
            ?: throw invalid("fileId", "Upload an image first")
        c.client.avatarFileId = file.id
        s.me(c.client)
    }
    delete("me/avatar") { c -> c.client.avatarFileId = null; s.me(c.client) }
    get("me/sessions") { c ->
        s.sessions.values.filter { it.clientId == c.client.id && !it.revoked }.sortedByDescending { it == c.session }.map {
            obj("id" to it.id, "deviceName" to it.deviceName, "platform" to it.platform, "ipAddress" to "127.0.0.1",
                "createdAt" to it.createdAt, "lastUsedAt" to it.lastUsedAt, "current" to (it == c.session))
        }
    }
    delete("me/sessions/{id}") { c ->
        val session = s.sessions[c.p("id")]?.takeIf { it.clientId == c.client.id && !it.revoked } ?: throw notFound("Session")
        s.revoke(session, if (session == c.session) null else 4003)
        null
    }
    post("me/mfa/enable") { c ->
        val client = c.client
        val method = c.body.enum("method", listOf("EMAIL_OTP", "SMS_OTP", "TOTP"))
        if (method == "TOTP") throw invalid("method", "Authenticator apps are not offered")
        if (method == "SMS_OTP" && !client.phoneVerified) throw invalid("method", "Verify your phone first")
        s.verifyOtp(c.body.str("challengeId"), c.body.str("code"), "ENABLE_MFA", client)
        client.mfaMethod = method
        s.notify(client, "SECURITY", "Two-factor turned on", "Sign-ins now ask for a code.")
        s.me(client)
    }
    post("me/mfa/disable") { c ->
        s.verifyOtp(c.body.str("challengeId"), c.body.str("code"), "DISABLE_MFA", c.client)
        c.client.mfaMethod = null
        s.notify(c.client, "SECURITY", "Two-factor turned off", "Sign-ins no longer ask for a code.")
        s.me(c.client)
    }
    get("me/settings") { c -> js(c.client.settings) }
    patch("me/settings") { c ->
        val settings = c.client.settings
        for ((key, value) in c.body.o) {
            if (key !in settings) continue
            val text = (value as? JsonPrimitive)?.contentOrNull
            settings[key] = when {
                key == "defaultVolume" -> text?.also { v -> if (v.toBigDecimalOrNull()
                    ?.let { it > java.math.BigDecimal.ZERO } != true) throw invalid(key, "Enter a size above 0") }
                text == null -> continue
                key in SETTING_ENUMS -> c.body.enum(key, SETTING_ENUMS.getValue(key))
                else -> text.toBooleanStrictOrNull() ?: throw invalid(key, "$key must be true or false")
            }
        }
        (settings["language"] as String).let { c.client.language = it }
        js(settings)
    }
    post("me/consents/{documentId}") { c ->
        val doc = legalDocuments.firstOrNull { it.id == c.p("documentId") } ?: throw notFound("Document")
        c.client.consents += doc.id
        null
    }
    put("me/devices") { c ->
        val b = c.body
        c.client.devices[b.str("deviceId")] = obj("deviceId" to b.str("deviceId"), "platform" to b.opt("platform"),
            "appVersion" to b.opt("appVersion"), "pushToken" to b.opt("pushToken"))
        null
    }
    delete("me/devices/{deviceId}") { c -> c.client.devices.remove(c.p("deviceId")); null }
    get("me/closure") { c -> c.client.closure ?: throw notFound("Closure request") }
    post("me/closure") { c ->
        val client = c.client
        if (client.closure?.status == "PENDING") throw fail("CONFLICT", "A closure request is already pending")
        val closure = Closure(s.id("clo"), c.body.str("reason"), c.body.opt("comment"),
            c.body.optBool("deletePersonalData") ?: false, Instant.now())
        client.closure = closure
        client.status = "PENDING_CLOSURE"
        closure
    }
    delete("me/closure") { c ->
        val closure = c.client.closure?.takeIf { it.status == "PENDING" } ?: throw notFound("Closure request")
        closure.status = "CANCELLED"
        c.client.status = "ACTIVE"
        null
    }
    get("me/favorites") { c -> obj("symbols" to c.client.favorites) }
    post("me/favorites/{symbol}") { c ->
        val symbol = s.market.instrument(c.p("symbol")).symbol
        if (symbol !in c.client.favorites) c.client.favorites += symbol
        obj("symbols" to c.client.favorites)
    }
    delete("me/favorites/{symbol}") { c ->
        c.client.favorites.remove(c.p("symbol").uppercase())
        obj("symbols" to c.client.favorites)
    }
    put("me/favorites") { c ->
        val symbols = c.body.strings("symbols").map { it.uppercase() }.distinct()
        symbols.firstOrNull { s.market.find(it) == null }?.let { throw invalid("symbols", "Unknown symbol $it") }
        c.client.favorites.clear()
        c.client.favorites += symbols
        obj("symbols" to symbols)
    }

    get("kyc") { c -> s.kycProfile(c.client) }
    patch("kyc/personal") { c ->
        val kyc = c.client.editKyc()
        val record = c.body.record(listOf("firstName", "lastName", "dateOfBirth", "nationality"),
            listOf("middleName", "placeOfBirth"))
        val born = runCatching { LocalDate.parse(record.s("dateOfBirth")) }
            .getOrElse { throw invalid("dateOfBirth", "Use yyyy-MM-dd") }
        if (born.plusYears(18) > LocalDate.now()) throw invalid("dateOfBirth", "You must be 18 or older", "UNDERAGE")
        kyc.personal = record
        c.client.firstName = record.s("firstName")!!
        c.client.lastName = record.s("lastName")!!
        s.kycProfile(c.client)
    }
    put("kyc/address") { c ->
        c.client.editKyc().address = c.body.record(listOf("line1", "city", "countryCode"), listOf("line2", "state", "postalCode"))
        s.kycProfile(c.client)
    }
    put("kyc/financial") { c ->
        c.client.editKyc().financial = c.body.record(
            listOf("employmentStatus", "annualIncome", "sourceOfFunds", "tradingExperience"), listOf("occupation"),
            mapOf("employmentStatus" to listOf("EMPLOYED", "SELF_EMPLOYED", "UNEMPLOYED", "RETIRED", "STUDENT"),
                "annualIncome" to listOf("UNDER_10K", "FROM_10K_TO_50K", "FROM_50K_TO_100K", "FROM_100K_TO_250K", "OVER_250K"),
                "sourceOfFunds" to listOf("SALARY", "BUSINESS", "SAVINGS", "INVESTMENTS", "INHERITANCE", "OTHER"),
                "tradingExperience" to listOf("NONE", "LESS_THAN_1_YEAR", "ONE_TO_3_YEARS", "OVER_3_YEARS")))
        s.kycProfile(c.client)
    }
    put("kyc/tax") { c ->
        val kyc = c.client.editKyc()
        val usPerson = c.body.optBool("usPerson") ?: throw invalid("usPerson", "usPerson is required", "REQUIRED")
        kyc.tax = obj("taxCountry" to c.body.str("taxCountry"), "taxId" to c.body.opt("taxId"), "usPerson" to usPerson)
        s.kycProfile(c.client)
    }
    get("kyc/appropriateness") {
        obj("version" to 1, "questions" to TEST.map { q ->
            obj("id" to q.id, "text" to q.text, "multiple" to q.multiple,
                "options" to q.options.map { obj("id" to it.first, "text" to it.second) })
        })
    }
    post("kyc/appropriateness") { c ->
        val kyc = c.client.kyc
        if (c.body.int("version") != 1) throw fail("CONFLICT", "The test has changed; reload it")
        kyc.retakeAt?.let { if (it > Instant.now()) throw fail("APPROPRIATENESS_RETAKE_TOO_SOON",
            "You can retake the test later") }
        val answers = c.body.o["answers"].objects().associate { it.s("questionId") to Body(it).strings("optionIds").toSet() }
        TEST.firstOrNull { answers[it.id].isNullOrEmpty() }?.let { throw invalid("answers", "Answer every question", "REQUIRED") }
        val score = TEST.count { answers[it.id] == it.correct }
        val now = Instant.now()
        kyc.passed = score >= 3
        kyc.score = score
        kyc.takenAt = now
        kyc.retakeAt = if (kyc.passed == true) null else now + Duration.ofHours(1)
        if (kyc.status == "NOT_STARTED") kyc.status = "IN_PROGRESS"
        obj("passed" to kyc.passed, "score" to score, "maxScore" to TEST.size, "canRetakeAt" to kyc.retakeAt,
            "message" to if (kyc.passed == true) "You understand the risks of trading CFDs."
            else "Leveraged trading may not suit you. You can acknowledge the risk to go on.")
    }
    post("kyc/appropriateness/acknowledge") { c ->
        if (c.client.kyc.passed == null) throw fail("CONFLICT", "Take the test first")
        c.client.kyc.acknowledged = true
        s.kycProfile(c.client)
    }
    get("kyc/documents") { c -> c.client.kyc.documents }
    post("kyc/documents") { c ->
        val kyc = c.client.editKyc()
        val b = c.body
        val type = b.enum("type", IDENTITY + ADDRESS_PROOF + setOf("SELFIE", "OTHER"))
        val side = b.enum("side", listOf("FRONT", "BACK", "SINGLE"))
        val file = s.files[b.str("fileId")]?.takeIf { it.clientId == c.client.id }
            ?: throw invalid("fileId", "Upload the file first")
        KycDocument(s.id("doc"), type, side, file, Instant.now()).also { kyc.documents += it }
    }
    delete("kyc/documents/{id}") { c ->
        val doc = c.client.kyc.documents.firstOrNull { it.id == c.p("id") } ?: throw notFound("Document")
        if (doc.status == "APPROVED") throw fail("CONFLICT", "Approved documents stay on file")
        c.client.kyc.documents.remove(doc)
        null
    }
    post("kyc/submit") { c ->
        val client = c.client
        val kyc = client.kyc
        if (kyc.status == "PENDING_REVIEW" || kyc.approved) throw fail("KYC_ALREADY_SUBMITTED", "Already submitted")
        if (!client.emailVerified) throw fail("EMAIL_NOT_VERIFIED", "Verify your email first")
        val missing = STEPS.filter { (key, v) -> v.second && kyc.stepStatus(key) !in setOf("DONE", "PENDING") }.keys
        if (missing.isNotEmpty()) throw fail("KYC_INCOMPLETE", "Finish every step first",
            *missing.map { Detail(it, "REQUIRED", "$it is not done") }.toTypedArray())
        kyc.status = "PENDING_REVIEW"
        kyc.submittedAt = Instant.now()
        s.later(s.config.reviewDelayMillis) { s.approveKyc(client) }
        s.kycProfile(client)
    }

    get("notifications") { c ->
        val type = c.q("type")
        c.page(s.notifications.filter { it.clientId == c.client.id && (c.qBool("unreadOnly") != true || it.readAt == null) &&
            (type == null || it.type == type) }.asReversed())
    }
    get("notifications/unread-count") { c -> obj("count" to s.unread(c.client)) }
    post("notifications/{id}/read") { c ->
        s.ownNotification(c).let { if (it.readAt == null) it.readAt = Instant.now() }
        s.hub.event(c.client.id, "notifications", "UNREAD_COUNT", obj("count" to s.unread(c.client)))
        null
    }
    post("notifications/read-all") { c ->
        s.notifications.filter { it.clientId == c.client.id && it.readAt == null }.forEach { it.readAt = Instant.now() }
        s.hub.event(c.client.id, "notifications", "UNREAD_COUNT", obj("count" to 0))
        null
    }
    delete("notifications/{id}") { c ->
        s.notifications.remove(s.ownNotification(c))
        s.hub.event(c.client.id, "notifications", "UNREAD_COUNT", obj("count" to s.unread(c.client)))
        null
    }
}

private fun State.ownNotification(c: Call) = notifications.firstOrNull { it.id == c.p("id") && it.clientId == c.client.id }
    ?: throw notFound("Notification")

/** The back office approves a submitted KYC: documents approved, level FULL, real accounts may trade. */
internal fun State.approveKyc(client: Client) {
    val kyc = client.kyc
    if (kyc.status != "PENDING_REVIEW") return
    val now = Instant.now()
    kyc.status = "APPROVED"
    kyc.reviewedAt = now
    kyc.documents.filter { it.status == "PENDING" }.forEach { it.status = "APPROVED"; it.reviewedAt = now }
    accounts.values.filter { it.clientId == client.id && it.type == "REAL" }
        .forEach { hub.accountEvent(it, "ACCOUNT_UPDATED", obj("account" to accountJson(it))) }
    notify(client, "KYC", "Verification approved", "Your account is verified. You can now trade on a real account.",
        "/profile/verification")
}
