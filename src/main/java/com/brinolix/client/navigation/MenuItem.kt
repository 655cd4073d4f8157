/*
 * Defines every menu row once, so both MenuCatalog lists share one label, destination and badge
 * kind per row. Most rows lead to a MenuTarget.Page wrapping an AppPage. A few rows instead
 * trigger an action: a new order, a practice trade, the app tour or log out.
 */
package com.brinolix.client.navigation

import com.brinolix.client.R

/** A menu row: its label resource, where it leads and which unread pill it shows. */
enum class MenuItem(
    val label: Int,
    val target: MenuTarget,
    val badge: MenuBadge = MenuBadge.NONE,
    ) {
    /**
     * The badge defaults to NONE, so MenuCatalog.badge returns 0 for every row except MAILBOX and
     * LIVE_CHAT.
     */
    NEW_ORDER(R.string.drawer_new_order, MenuTarget.NewOrder),
    PERFORMANCE(R.string.drawer_performance, MenuTarget.Page(AppPage.PERFORMANCE)),
    PRICE_ALERTS(R.string.drawer_price_alerts, MenuTarget.Page(AppPage.PRICE_ALERTS)),
    JOURNAL(R.string.drawer_journal, MenuTarget.Page(AppPage.JOURNAL)),
    DEPOSIT(R.string.drawer_deposit, MenuTarget.Page(AppPage.DEPOSIT)),
    WITHDRAW(R.string.drawer_withdraw, MenuTarget.Page(AppPage.WITHDRAW)),
    TRANSFER(R.string.drawer_transfer, MenuTarget.Page(AppPage.TRANSFER)),
    TRANSACTIONS(R.string.drawer_transactions, MenuTarget.Page(AppPage.TRANSACTIONS)),
    PAYMENT_DETAILS(R.string.menu_payment_details, MenuTarget.Page(AppPage.PAYMENT_DETAILS)),
    DISCOVER(R.string.menu_discover, MenuTarget.Page(AppPage.DISCOVER)),
    ECONOMIC_CALENDAR(R.string.menu_economic_calendar, MenuTarget.Page(AppPage.ECONOMIC_CALENDAR)),
    PROFILE(R.string.menu_profile, MenuTarget.Page(AppPage.PROFILE)),
    SECURITY(R.string.drawer_security, MenuTarget.Page(AppPage.SECURITY)),
    SETTINGS(R.string.drawer_settings, MenuTarget.Page(AppPage.SETTINGS)),
    /**
     * Its pill shows the mailbox unread count, through MenuCatalog.badge.
     */
    MAILBOX(R.string.drawer_mailbox, MenuTarget.Page(AppPage.MAILBOX), badge = MenuBadge.MAILBOX),
    INVITE_FRIENDS(R.string.drawer_invite_friends, MenuTarget.Page(AppPage.INVITE_FRIENDS)),
    /**
     * Its pill shows the chat unread count.
     */
    LIVE_CHAT(R.string.menu_live_chat, MenuTarget.Page(AppPage.LIVE_CHAT), badge = MenuBadge.LIVE_CHAT),
    SUPPORT_TICKETS(R.string.menu_support_tickets, MenuTarget.Page(AppPage.SUPPORT_TICKETS)),
    PRACTICE_TRADE(R.string.menu_practice_trade, MenuTarget.PracticeTrade),
    APP_TOUR(R.string.drawer_app_tour, MenuTarget.AppTour),
    LEGAL(R.string.menu_legal_documents, MenuTarget.Page(AppPage.LEGAL)),
    /**
     * LOG_OUT is placed in neither MenuCatalog list.
     */
    LOG_OUT(R.string.drawer_log_out, MenuTarget.LogOut),
}
