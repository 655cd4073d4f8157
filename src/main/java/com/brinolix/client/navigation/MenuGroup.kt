/*
 * Names the menu section kinds, each holding the string resource id of its header; MenuSection
 * pairs one kind with its rows.
 */
package com.brinolix.client.navigation

import com.brinolix.client.R

/** A menu section, with the string resource of its header. */
enum class MenuGroup(val label: Int) {
    TRADING(R.string.drawer_group_trading),
    MARKETS(R.string.menu_group_markets),
    FUNDS(R.string.drawer_group_funds),
    ACCOUNT(R.string.drawer_group_account),
    HELP(R.string.drawer_group_help),
}
