/*
 * Lists the pages that openAppPage can open, which LinkPlan.OverMenu also uses as its fallback.
 */
package com.brinolix.client.navigation

/** Every page the menu drawer can open. */
enum class AppPage {
    DEPOSIT,
    WITHDRAW,
    TRANSFER,
    TRANSACTIONS,
    PAYMENT_DETAILS,
    PERFORMANCE,
    PRICE_ALERTS,
    JOURNAL,
    DISCOVER,
    ECONOMIC_CALENDAR,
    PROFILE,
    SECURITY,
    SETTINGS,
    MAILBOX,
    LIVE_CHAT,
    SUPPORT_TICKETS,
    LEGAL,
    INVITE_FRIENDS,
}
