package com.brinolix.client.feature.widgets.links

/**
 * Parsed launcher association target, as returned by [LauncherLinks.parse].
 */
sealed interface LauncherTarget {
    data class NewOrder(
        val symbol: String,
    ) : LauncherTarget

    data class Instrument(
        val symbol: String,
    ) : LauncherTarget

    /** `/launcher/positions/<id>` with [accountId] set, or `/launcher/positions` with it null. */
    data class Positions(
        val accountId: String?,
    ) : LauncherTarget

    /** `/launcher/account` */
    data object Account : LauncherTarget

    /** `/launcher/quotes` */
    data object Quotes : LauncherTarget

    /** `/launcher/deposit` */
    data object Deposit : LauncherTarget
}
