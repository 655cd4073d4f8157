/*
 * Stand-in for the broker's backend, used by runs and tests (not the real server).
 * App-wide data and files: health, app config (with the self-update APK), countries, legal
 * documents, multipart uploads, file downloads (owner's content and public images) and the
 * generated PNG images and APK bytes it serves.
 */
package com.brinolix.client.stubs.backend

import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.util.zip.CRC32
import java.util.zip.Deflater
import kotlin.random.Random

/** A country (CountryDto); [allowed] = registration open. */
internal class Country(val code: String, val name: String, val phoneCode: String, val allowed: Boolean = true)

internal val countries = listOf(
    Country("GB", "United Kingdom", "+44"), Country("DE", "Germany", "+49"), Country("FR", "France", "+33"),
    Country("ES", "Spain", "+34"), Country("PK", "Pakistan", "+92"), Country("AE", "United Arab Emirates", "+971"),
    Country("IN", "India", "+91"), Country("NG", "Nigeria", "+234"), Country("ZA", "South Africa", "+27"),
    Country("US", "United States", "+1", allowed = false),
)

/** A legal document; [signup] ones are accepted by registering. */
internal class LegalDoc(val id: String, val slug: String, val title: String, val requiresAcceptance: Boolean, val signup: Boolean,
    val body: String)

internal val legalDocuments = listOf(
    LegalDoc("legal_terms", "terms", "Client Agreement", true, true,
        "# Client Agreement\n\nThese terms govern your use of the trading services.\n\n" +
            "1. You trade at your own risk.\n2. Keep your credentials safe."),
    LegalDoc("legal_privacy", "privacy", "Privacy Policy", true, true,
        "# Privacy Policy\n\nWe keep your personal data to provide the service and meet legal duties."),
    LegalDoc("legal_execution", "order-execution", "Order Execution Policy", true, false,
        "# Order Execution Policy\n\nMarket orders fill at the best available price. Pending orders trigger at their price."),
    LegalDoc("legal_risk", "risk-disclosure", "Risk Disclosure", false, false,
        "# Risk Disclosure\n\nCFDs are complex instruments and come with a high risk of losing money rapidly due to leverage."),
)

private const val RISK_WARNING = "CFDs are complex instruments and come with a high risk of losing money rapidly due to leverage."
private val UPLOAD_TYPES = setOf("image/jpeg", "image/png", "image/webp", "application/pdf")
private val PURPOSES = setOf("KYC_DOCUMENT", "DEPOSIT_PROOF", "SUPPORT_ATTACHMENT", "CONTENT_IMAGE", "LEGAL_DOCUMENT", "AVATAR")

/** The self-update package, advertised as the app's own version (20) unless a test says otherwise. */
internal class Apk(seed: Long) {
    val bytes: ByteArray = byteArrayOf(0x50, 0x4B, 0x03, 0x04) + Random(seed).nextBytes(256 * 1024)
    val sha256 = sha256(bytes)
}

/** A PNG of [w]×[h] whose pixel colours come from [rgb]. */
internal fun png(w: Int, h: Int, rgb: (Int, Int) -> Int): ByteArray {
    val raw = ByteArrayOutputStream()
    for (y in 0 until h) {
        raw.write(0)
        for (x in 0 until w) rgb(x, y).let { raw.write(it shr 16 and 255); raw.write(it shr 8 and 255); raw.write(it and 255) }
    }
    val deflater = Deflater().apply { setInput(raw.toByteArray()); finish() }
    val zipped = ByteArrayOutputStream().apply { val buf = ByteArray(8192); while (!deflater.finished()) write(buf, 0,
        deflater.deflate(buf)) }.toByteArray()
    val out = ByteArrayOutputStream()
    out.write(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A))
    fun chunk(type: String, data: ByteArray) {
        val head = type.toByteArray()
        out.write(Buffer().writeInt(data.size).readByteArray())
        val crc = CRC32().apply { update(head); update(data) }
        out.write(head); out.write(data)
        out.write(Buffer().writeInt(crc.value.toInt()).readByteArray())
    }
    chunk("IHDR", Buffer().writeInt(w).writeInt(h).writeByte(8).writeByte(2).writeByte(0).writeByte(0).writeByte(0)
        .readByteArray())
    chunk("IDAT", zipped)
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}

/** Stores a generated public image (content art, QR codes) and returns its URL. */
internal fun State.image(name: String, color: Int, pattern: Boolean = false): String {
    val bytes = if (pattern) png(116, 116) { x, y -> if ((x / 8 + y / 8) % 2 == 0 || x / 8 % 3 == 0 &&
        y / 8 % 2 == 0) 0x111111 else 0xFFFFFF }
    else png(320, 180) { x, y -> if ((x - 160) * (x - 160) + (y - 90) * (y - 90) < 3600) color or 0x404040 else color }
    val file = StoredFile(id("img"), null, "CONTENT_IMAGE", "$name.png", "image/png", bytes, Instant.now(), public = true)
    files[file.id] = file
    return file.id
}

internal fun State.imageUrl(name: String, color: Int) = "$api/files/${image(name, color)}/public"

private fun fileResponse(file: StoredFile) = MockResponse().setHeader("Content-Type", file.mimeType)
    .setHeader("Content-Disposition", "attachment; filename=\"${file.fileName}\"").setBody(Buffer().write(file.bytes))

/** Reads the parts of a multipart body: name → (filename, content type, bytes). */
private fun multipart(c: Call): Map<String, Triple<String?, String?, ByteArray>> {
    val boundary = c.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() }
        ?: throw fail("BAD_REQUEST", "Expected multipart/form-data")
    val text = String(c.request.body.readByteArray(), Charsets.ISO_8859_1)
    return text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.associate { part ->
        val head = part.substringBefore("\r\n\r\n")
        val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        val disposition = head.lines().firstOrNull { it.startsWith("Content-Disposition", true) }.orEmpty()
        val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1).orEmpty()
        val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
        val type = head.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
        name to Triple(fileName, type, content.toByteArray(Charsets.ISO_8859_1))
    }
}

/** `health`, `meta/…`, `files*` and the APK download. */
internal fun Routes.meta(s: State, apk: Apk) {
    get("health", public = true) {
        obj("status" to "UP", "version" to "stand-in", "uptimeSeconds" to (Instant.now().epochSecond - s.startedAt.epochSecond),
            "db" to "UP", "quoteFeed" to "UP", "time" to Instant.now())
    }
    get("meta/config", public = true) {
        obj(
            "brandName" to "Brinolix", "supportEmail" to "support@example.com", "supportHours" to "24/5, Monday to Friday",
            "riskWarning" to RISK_WARNING, "legalEntityName" to "Stand-in Markets Ltd",
            "legalEntityAddress" to "1 Example Street, London",
            "languages" to listOf("en", "ur"),
            "features" to listOf("PASSWORDLESS_LOGIN", "PRICE_ALERTS", "TRADING_SIGNALS", "ECONOMIC_CALENDAR", "STORIES",
                "REFERRALS", "LIVE_CHAT").associateWith { true },
            "googleClientId" to "standin-google-client.apps.googleusercontent.com",
            "android" to obj(
                "minVersionCode" to s.androidMinVersion, "latestVersionCode" to s.apkVersion, "storeUrl" to null,
                "apk" to obj("versionCode" to s.apkVersion, "versionName" to "1.0.${s.apkVersion}", "url" to "${s.api}/downloads/android/latest.apk",
                    "sha256" to apk.sha256, "size" to apk.bytes.size.toLong(), "notes" to "Current release.",
                    "publishedAt" to s.startedAt),
            ),
            "serverTime" to Instant.now(),
        )
    }
    fun doc(d: LegalDoc, locale: String?) = obj(
        "id" to d.id, "slug" to d.slug, "title" to d.title, "version" to "1.0", "locale" to (locale ?: "en"), "body" to d.body,
        "fileUrl" to null, "requiresAcceptance" to d.requiresAcceptance, "publishedAt" to s.startedAt,
    )
    get("meta/legal-documents", public = true) { c -> legalDocuments.map { doc(it, c.q("locale")) } }
    get("meta/legal-documents/{slug}", public = true) { c ->
        doc(legalDocuments.firstOrNull { it.slug == c.p("slug") } ?: throw notFound("Document"), c.q("locale"))
    }
    get("meta/countries", public = true) {
        countries.map { obj("code" to it.code, "name" to it.name, "phoneCode" to it.phoneCode,
            "registrationAllowed" to it.allowed) }
    }
    post("files") { c ->
        val parts = multipart(c)
        val (fileName, type, bytes) = parts["file"] ?: parts.values.firstOrNull { it.first != null }
            ?: throw invalid("file", "Attach a file", "REQUIRED")
        val purpose = parts["purpose"]?.third?.toString(Charsets.UTF_8)?.trim()
            ?: throw invalid("purpose", "purpose is required", "REQUIRED")
        if (purpose !in PURPOSES) throw invalid("purpose", "Unknown purpose")
        if (bytes.size > 10 * 1024 * 1024) throw fail("FILE_TOO_LARGE", "Files can be up to 10 MB")
        if (type !in UPLOAD_TYPES) throw fail("FILE_TYPE_NOT_ALLOWED", "Use JPEG, PNG, WebP or PDF")
        StoredFile(s.id("file"), c.client.id, purpose, fileName ?: "upload", type!!, bytes, Instant.now(),
            public = purpose == "AVATAR")
            .also { s.files[it.id] = it }
    }
    get("files/{id}/content") { c ->
        fileResponse(s.files[c.p("id")]?.takeIf { it.clientId == c.client.id || it.public } ?: throw notFound("File"))
    }
    get("files/{id}/public", public = true) { c ->
        fileResponse(s.files[c.p("id")]?.takeIf { it.public } ?: throw notFound("File"))
    }
    get("downloads/android/latest.apk", public = true) { c ->
        val start = c.header("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toIntOrNull()?.coerceIn(0, apk.bytes.size)
        val response = MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
            .setHeader("Accept-Ranges", "bytes")
        if (start == null) response.setBody(Buffer().write(apk.bytes))
        else response.setResponseCode(206).setHeader("Content-Range", "bytes $start-${apk.bytes.size - 1}/${apk.bytes.size}")
            .setBody(Buffer().write(apk.bytes, start, apk.bytes.size - start))
    }
}
