/*
 * Holds the two fixed menu layouts as ordered lists of sections, each a group header plus its
 * rows, and turns raw unread counts into the pill numbers drawn beside rows and on the Menu tab.
 * Each row's MenuItem already carries its label, target and badge kind, so these lists decide only
 * which rows appear and where.
 */
package com.brinolix.client.navigation

/**
 * The two menus, as data.
 *
 * - [menu] — the sections of the bottom-bar Menu tab.
 * - [drawer] — the sections of the slide-over drawer.
 */
object MenuCatalog {

    /**
     * List order is display order, for sections and for rows. Compared with the drawer, this list
     * leaves out new order, deposit, withdraw, transfer and invite friends, and adds payment
     * details.
     */
    val menu: List<MenuSection> = listOf(
        MenuSection(
            MenuGroup.TRADING,
            listOf(
                MenuItem.PERFORMANCE,
                MenuItem.PRICE_ALERTS,
                MenuItem.JOURNAL,
            ),
        ),
        MenuSection(
            MenuGroup.MARKETS,
            listOf(
                MenuItem.DISCOVER,
                MenuItem.ECONOMIC_CALENDAR,
            ),
        ),
        MenuSection(
            MenuGroup.FUNDS,
            listOf(
                MenuItem.TRANSACTIONS,
                MenuItem.PAYMENT_DETAILS,
            ),
        ),
        MenuSection(
            MenuGroup.ACCOUNT,
            listOf(
                MenuItem.PROFILE,
                MenuItem.SECURITY,
                MenuItem.SETTINGS,
                MenuItem.MAILBOX,
            ),
        ),
        MenuSection(
            MenuGroup.HELP,
            listOf(
                MenuItem.LIVE_CHAT,
                MenuItem.SUPPORT_TICKETS,
                MenuItem.PRACTICE_TRADE,
                MenuItem.APP_TOUR,
                MenuItem.LEGAL,
            ),
        ),
    )

    /**
     * The drawer puts funds before markets and orders the trading rows differently. A row such as
     * PRICE_ALERTS can sit in both lists because both share the same enum constants.
     */
    val drawer: List<MenuSection> = listOf(
        MenuSection(
            MenuGroup.TRADING,
            listOf(
                MenuItem.NEW_ORDER,
                MenuItem.PRICE_ALERTS,
                MenuItem.PERFORMANCE,
                MenuItem.JOURNAL,
            ),
        ),
        MenuSection(
            MenuGroup.FUNDS,
            listOf(
                MenuItem.DEPOSIT,
                MenuItem.WITHDRAW,
                MenuItem.TRANSFER,
                MenuItem.TRANSACTIONS,
            ),
        ),
        MenuSection(
            MenuGroup.MARKETS,
            listOf(
                MenuItem.DISCOVER,
                MenuItem.ECONOMIC_CALENDAR,
            ),
        ),
        MenuSection(
            MenuGroup.ACCOUNT,
            listOf(
                MenuItem.PROFILE,
                MenuItem.SECURITY,
                MenuItem.SETTINGS,
                MenuItem.MAILBOX,
                MenuItem.INVITE_FRIENDS,
            ),
        ),
        MenuSection(
            MenuGroup.HELP,
            listOf(
                MenuItem.LIVE_CHAT,
                MenuItem.SUPPORT_TICKETS,
                MenuItem.PRACTICE_TRADE,
                MenuItem.APP_TOUR,
                MenuItem.LEGAL,
            ),
        ),
    )

    /** Badge pill count for an item. */
    fun badge(item: MenuItem, mailboxUnread: Int, chatUnread: Int): Int = when (item.badge) {
        // Negative counts are clamped, so a mailbox count of -3 shows 0. The when covers every
        // MenuBadge, so adding a badge kind means adding a branch here.
        MenuBadge.NONE -> 0
        MenuBadge.MAILBOX -> mailboxUnread.coerceAtLeast(0)
        MenuBadge.LIVE_CHAT -> chatUnread.coerceAtLeast(0)
    }

    /** How many unread items live behind the Menu tab itself (sum of all pills). */
    fun menuBadge(mailboxUnread: Int, chatUnread: Int): Int =
        mailboxUnread.coerceAtLeast(0) + chatUnread.coerceAtLeast(0)
}
