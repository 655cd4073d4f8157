/*
 * Holds one trading account preformatted as text for the drawer, with pnlSign carrying the
 * direction of its floating profit or loss.
 */
package com.brinolix.client.ui.drawer

import com.brinolix.client.core.model.AccountType

data class DrawerAccount(
    val id: String,
    val maskedNumber: String,
    val lastDigits: String,
    val type: AccountType,
    val groupName: String,
    val balance: String,
    val equity: String,
    val pnl: String,
    val pnlSign: Int,
)
