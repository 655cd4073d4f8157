/*
 * Classifies a raw link string into an in-app target. Absolute http or https URLs are passed
 * through as external. Anything else is normalized to a path and routed by its first segment, and
 * an unknown segment yields null.
 */
package com.brinolix.client.feature.home.links

object AppLinks {
    fun resolve(link: String?): AppLinkTarget? {
        val value = link?.trim().orEmpty()
        if (value.isEmpty()) return null
        if (value.startsWith("https://", ignoreCase = true) || value.startsWith("http://", ignoreCase = true)) {
            return AppLinkTarget.External(value)
        }
        // The query and fragment are cut and the outer slashes trimmed, so "/trade/btc/?x=1"
        // becomes "/trade/btc" and "/" stays "/".
        val path = "/${value.substringBefore('?').substringBefore('#').trim('/')}"
        return when (path.removePrefix("/").substringBefore('/')) {
            "" -> AppLinkTarget.Home
            "trade" -> AppLinkTarget.Trade(path)
            "fund" -> AppLinkTarget.Fund(path)
            "discover" -> AppLinkTarget.Discover(path)
            "notifications" -> AppLinkTarget.Notifications
            "profile" -> if (path == "/profile") AppLinkTarget.Profile else AppLinkTarget.ProfilePath(path)
            "support" -> AppLinkTarget.ProfilePath(path)
            "home" -> if (path.startsWith("/home/notifications")) {
                AppLinkTarget.Notifications
            } else {
                AppLinkTarget.Home
            }
            "referrals", "referral" -> AppLinkTarget.Referral
            else -> null
        }
    }
}
