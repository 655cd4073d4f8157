/*
 * Checks the partner application's raw text fields and, once every check passes, turns them into
 * the request payload. validate builds a per-field error map using parseLinks, isValidLink,
 * expectedClients and the private textError. toRequest runs validate first and returns null unless
 * the map is empty, then calls the same helpers again to produce the trimmed values. The object
 * holds only constants and the compiled separator regex, so its functions can be called in any
 * order.
 */
package com.brinolix.client.feature.referrals.partner

import com.brinolix.client.core.model.PartnerApplicationRequest
import java.net.URI
import java.net.URISyntaxException

/**
 * Pure rules for the Partner Program application form: validation of the owner fields and
 * assembly of a `PartnerApplicationRequest`.
 *
 * The links check requires an absolute **http/https** URL under a host with a real domain
 * (contains a dot, doesn't start or end with one); the scheme is compared case-insensitively.
 * A missing scheme never fails: [parseLinks] adds `https://` before the check. No `android.*`:
 * JVM-testable.
 */
object PartnerForm {

    /** `String`, 10…2000 characters (trimmed): `experience`, `audience`. */
    const val TEXT_MIN = 10
    /**
     * This also caps the optional message, which has no minimum length.
     */
    const val TEXT_MAX = 2000

    /** Links: at most this many distinct entries after cleanup. */
    const val LINKS_MAX = 10

    /** `Integer`, 1…100 000: `expectedClients`. */
    const val CLIENTS_MIN = 1
    const val CLIENTS_MAX = 100_000

    /** Separators between links: any run of whitespace and commas. */
    private val separators = Regex("[\\s,]+")

    /**
     * The raw link text cleaned into the exact list the form submits:
     *  - tokens are split by whitespace or commas (any mix, consecutive separators ignored);
     *  - each token is trimmed and blanks are dropped;
     *  - a token without `://` gets `https://` prepended (`example.com/page` is accepted);
     *  - duplicates are collapsed, first-appearance order kept.
     */
    fun parseLinks(text: String): List<String> =
        separators.split(text)
            .map(String::trim)
            .filter(String::isNotEmpty)
            .map { if ("://" in it) it else "https://$it" }
            .distinct()

    /**
     * A real web link: an http/https scheme under a host with a real domain — the rare IP host is
     * allowed (it has dots). The check only decides acceptance and never rewrites the input.
     */
    fun isValidLink(link: String): Boolean {
        // Malformed syntax, such as an unescaped `^` inside a token, throws here, and the link is
        // rejected instead of the exception escaping validate.
        val uri = try {
            URI(link)
        } catch (_: URISyntaxException) {
            return false
        }
        val scheme = uri.scheme?.lowercase()
        // URI leaves host null when the authority isn't a plain server name (for example a
        // hostname with an underscore), and the null check below then rejects it.
        val host = uri.host
        return (scheme == "http" || scheme == "https") &&
            !host.isNullOrBlank() &&
            '.' in host &&
            !host.startsWith('.') && !host.endsWith('.')
    }

    /**
     * The parsed `expectedClients`, or null when the text isn't a whole number within the contract
     * range: a fractional value (`2.5`) is rejected entirely, never truncated.
     */
    fun expectedClients(text: String): Int? =
        text.trim().toIntOrNull()?.takeIf { it in CLIENTS_MIN..CLIENTS_MAX }

    /** Problems per field; an empty map means [toRequest] can assemble the payload. */
    fun validate(input: PartnerFormInput): Map<PartnerField, PartnerFieldError> = buildMap {
        // Each field is checked on its own, so the map reports every problem at once rather than
        // stopping at the first.
        input.experience.textError()?.let { put(PartnerField.EXPERIENCE, it) }
        input.audience.textError()?.let { put(PartnerField.AUDIENCE, it) }

        val links = parseLinks(input.links)
        when {
            // when takes the first match, so eleven distinct links report TOO_MANY_LINKS even if
            // some are invalid. Duplicates are removed before counting, so `a.com a.com` counts as
            // one link.
            links.size > LINKS_MAX -> put(PartnerField.LINKS, PartnerFieldError.TOO_MANY_LINKS)
            links.any { !isValidLink(it) } -> put(PartnerField.LINKS, PartnerFieldError.LINK_INVALID)
        }

        // Blank text, `2.5`, `0` and `100001` all give null, so they all produce this one error.
        if (expectedClients(input.expectedClients) == null) {
            put(PartnerField.EXPECTED_CLIENTS, PartnerFieldError.NUMBER_OUT_OF_RANGE)
        }

        // Optional field: blanks allowed, only the contract length counts (trimmed, as sent).
        if (input.message.trim().length > TEXT_MAX) {
            put(PartnerField.MESSAGE, PartnerFieldError.TOO_LONG)
        }
    }

    /**
     * The cleaned payload, or null while [validate] has problems. Strings are trimmed (a trimmed
     * string can't grow, so submitted values always satisfy the length rules), links are in final
     * [parseLinks] form, a blank message collapses to null.
     */
    fun toRequest(input: PartnerFormInput): PartnerApplicationRequest? {
        // Validating again here means a payload can't be built from input that was never checked.
        if (validate(input).isNotEmpty()) return null
        return PartnerApplicationRequest(
            experience = input.experience.trim(),
            audience = input.audience.trim(),
            links = parseLinks(input.links),
            expectedClients = expectedClients(input.expectedClients) ?: return null,
            message = input.message.trim().ifEmpty { null },
        )
    }

    /**
     * Shared by experience and audience. The length is measured after trimming, so `"   abc   "`
     * counts as 3 and is TOO_SHORT.
     */
    private fun String.textError(): PartnerFieldError? {
        val stripped = trim().length
        return when {
            stripped < TEXT_MIN -> PartnerFieldError.TOO_SHORT
            stripped > TEXT_MAX -> PartnerFieldError.TOO_LONG
            else -> null
        }
    }
}
