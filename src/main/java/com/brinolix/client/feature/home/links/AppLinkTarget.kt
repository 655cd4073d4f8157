/*
 * The in-app places a link can lead to, as AppLinks.resolve classifies them: a tab root, the
 * mailbox, invite friends, a fund, trade, discover or profile path, or an external web address.
 */
package com.brinolix.client.feature.home.links

/** Where a resolved link leads. Path-carrying targets keep the normalised path (e.g. `/trade/EURUSD`). */
sealed interface AppLinkTarget {

    /** The home hub (`/`, `/home`). */
    data object Home : AppLinkTarget

    /** The mailbox (`/notifications`, `/home/notifications…`). */
    data object Notifications : AppLinkTarget

    /** Invite friends (`/referral`, `/referrals`). */
    data object Referral : AppLinkTarget

    /** The profile root (`/profile`). */
    data object Profile : AppLinkTarget

    /** An absolute http(s) [url], opened outside the app. */
    data class External(val url: String) : AppLinkTarget

    /** A `/fund…` [path]. */
    data class Fund(val path: String) : AppLinkTarget

    /** A `/trade…` [path]. */
    data class Trade(val path: String) : AppLinkTarget

    /** A `/discover…` [path]. */
    data class Discover(val path: String) : AppLinkTarget

    /** A profile sub-page or support [path] (`/profile/…`, `/support…`). */
    data class ProfilePath(val path: String) : AppLinkTarget
}
