/*
 * Turns a raw install-referrer string into an InstallReferral by normalizing its outer form,
 * splitting it into lowercased name/value pairs, and validating the ref and ib values.
 */
package com.brinolix.client.feature.auth.domain

import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import kotlin.text.Regex

object InstallReferrerParser {

    private val CODE = Regex("^[A-Za-z0-9_-]+$")

    private const val MAX_CODE_LENGTH = 32

    /**
     * Extract a referral from the raw Play install-referrer string, or null when there is
     * nothing usable in it.
     *
     * Accepted forms: a bare `key=value&…` query string, the same string fully
     * URL-encoded, or a URL whose query follows `?`; anything after `#` is dropped.
     * Parameters may be separated by `&` or `;`. Parameter names match case-insensitively.
     */
    fun parse(referrer: String?): InstallReferral? {
        // Malformed percent-escapes decode best-effort instead of throwing.
        var raw = referrer?.trim().orEmpty()
        if (raw.isEmpty()) return null

        // The whole string is decoded only when it has no '=' but does have '%', for example
        // ref%3DABC becomes ref=ABC.
        if ('=' !in raw && '%' in raw) raw = decode(raw)

        if ('?' in raw) raw = raw.substringAfter('?')
        raw = raw.substringBefore('#')

        // A piece with no '=' gets an empty name and is dropped; for a repeated name, toMap keeps
        // the last value.
        val params = raw.split('&', ';').mapNotNull { pair ->
            val name = pair.substringBefore('=', "").trim().lowercase()
            if (name.isEmpty()) null else name to decode(pair.substringAfter('='))
        }.toMap()

        // Only the referral code is uppercased; the partner code keeps its case.
        val ref = clean(params["ref"])?.uppercase()
        val partner = clean(params["ib"])
        return if (ref != null || partner != null) InstallReferral(ref, partner) else null
    }

    /**
     * The value is cut to 32 characters before the pattern check, so a long valid code is
     * shortened rather than rejected.
     */
    private fun clean(value: String?): String? =
        value?.trim()?.take(MAX_CODE_LENGTH)?.takeIf { it.isNotEmpty() && CODE.matches(it) }

    private fun decode(value: String): String = try {
        URLDecoder.decode(value, StandardCharsets.UTF_8.name())
    } catch (e: IllegalArgumentException) {
        value
    }
}
