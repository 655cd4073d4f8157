/*
 * Builds path-only links under /launcher/ and parses them back into LauncherTarget values. The
 * builders trim and upper-case symbols, and parse upper-cases an identifier before checking it
 * against SYMBOL or ID. Anything off-format returns null: unknown kinds, more than one identifier,
 * identifiers on kinds that take none, or ids and symbols that fail their pattern.
 */
package com.brinolix.client.feature.widgets.links

/**
 * Builds and parses the association links for the launcher surfaces.
 */
object LauncherLinks {
    private const val PREFIX = "/launcher/"
    const val ACCOUNT = "/launcher/account"
    const val QUOTES = "/launcher/quotes"
    const val DEPOSIT = "/launcher/deposit"

    fun newOrder(symbol: String): String = "${PREFIX}new-order/${symbol.trim().uppercase()}"

    fun instrument(symbol: String): String = "${PREFIX}symbol/${symbol.trim().uppercase()}"

    /** Bare collection `/launcher/positions`, or `/launcher/positions/<id>` for a valid id. */
    fun positions(accountId: String?): String {
        // An id that fails ID, such as "a b", is dropped, and the bare collection link is returned
        // instead.
        val id = accountId?.takeIf { ID.matches(it) }
        return if (id != null) "${PREFIX}positions/$id" else "${PREFIX}positions"
    }

    /** Parse an association link (strips query + fragment first). */
    fun parse(link: String?): LauncherTarget? {
        val raw = link?.trim() ?: return null
        val path = raw.substringBefore('?').substringBefore('#')
        if (!path.startsWith(PREFIX)) return null
        // Empty segments are discarded, so "/launcher//positions/" parses the same as
        // "/launcher/positions".
        val segments = path.removePrefix(PREFIX).split('/').filter { it.isNotEmpty() }
        val kind = segments.firstOrNull() ?: return null
        val identifier = segments.getOrNull(1)
        // Only a kind plus at most one identifier is accepted; "/launcher/symbol/EURUSD/x" yields
        // null.
        if (segments.size > 2) return null
        return when (kind) {
            "new-order" ->
                identifier?.uppercase()?.takeIf { SYMBOL.matches(it) }
                    ?.let { LauncherTarget.NewOrder(it) }

            "symbol" ->
                identifier?.uppercase()?.takeIf { SYMBOL.matches(it) }
                    ?.let { LauncherTarget.Instrument(it) }

            "positions" ->
                when {
                    // Unlike symbols, account ids are matched as given, without upper-casing.
                    identifier == null -> LauncherTarget.Positions(null)

                    ID.matches(identifier) -> LauncherTarget.Positions(identifier)

                    else -> null
                }

            "account" -> if (identifier == null) LauncherTarget.Account else null

            "quotes" -> if (identifier == null) LauncherTarget.Quotes else null

            "deposit" -> if (identifier == null) LauncherTarget.Deposit else null

            else -> null
        }
    }

    /** An upper-case instrument symbol, e.g. `EURUSD`, `US30` or `BRK.B`. */
    private val SYMBOL = Regex("[A-Z0-9][A-Z0-9._-]{0,31}")
    /** A trading-account id. */
    private val ID = Regex("[A-Za-z0-9_-]{1,64}")
}
