/*
 * Holds what AccountHeader shows for one account, already formatted: the number, its REAL/DEMO
 * type and group name, equity and floating P&L as display strings, the P&L direction for colour
 * and arrow, and the count of open trades.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.runtime.Immutable

import com.brinolix.client.core.designsystem.format.PriceDirection
import com.brinolix.client.core.model.AccountType

/**
 * Immutable input of [AccountHeader].
 *
 * @param typeTag the account's group name (for example "Standard"); see [rememberAccountGroupTag].
 * @param openTrades a positive count shows the open-trades chip.
 */
@Immutable
data class AccountHeaderData(
    val accountNumber: String,
    val accountType: AccountType,
    val typeTag: String?,
    val equity: String,
    val floatingPnl: String,
    val pnlDirection: PriceDirection,
    val openTrades: Int,
)
