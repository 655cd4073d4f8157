/*
 * Builds the drawer's display state from the user profile and trading account DTOs, turning each
 * account into a formatted row. `of` merges a live snapshot into both the active entry and its
 * matching list entry, so the header and the list show the same figures.
 */
package com.brinolix.client.ui.drawer

import com.brinolix.client.core.model.MeDto
import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.navigation.DrawerRules
import java.math.RoundingMode

data class DrawerUiState(
    val name: String? = null,
    val email: String? = null,
    val initials: String = "",
    val active: DrawerAccount? = null,
    val accounts: List<DrawerAccount> = emptyList(),
    val signingOut: Boolean = false,
) {
    companion object {
        private const val MONEY_DECIMALS = 2

        /**
         * live replaces active only when their ids match; with active id A and live id B, active's
         * own figures are kept, and with no active account the result has no active row.
         */
        fun of(
            me: MeDto?,
            accounts: List<TradingAccountDto>,
            active: TradingAccountDto?,
            live: TradingAccountDto?,
        ): DrawerUiState {
            // Prefer the live snapshot when it refers to the active account.
            val current = live?.takeIf { it.id == active?.id } ?: active
            // name becomes null when the trimmed join of first and last name is empty; signingOut
            // always keeps its default of false here.
            return DrawerUiState(
                name = me?.let { "${it.firstName} ${it.lastName}".trim() }?.takeIf { it.isNotEmpty() },
                email = me?.email,
                initials = DrawerRules.initials(me?.firstName, me?.lastName),
                active = current?.let(::row),
                accounts = accounts.map { acc ->
                    row(if (current != null && acc.id == current.id) current else acc)
                },
            )
        }

        /**
         * lastDigits keeps the final four characters of the number's text, or all of it when it is
         * shorter.
         */
        private fun row(account: TradingAccountDto): DrawerAccount {
            val summary = account.summary
            val ccy = summary.currency
            // pnlSign rounds the floating PnL to two decimals before taking its sign, so 0.004
            // gives 0 and an unparseable value also gives 0.
            return DrawerAccount(
                id = account.id,
                maskedNumber = DrawerRules.maskedNumber(account.number),
                lastDigits = account.number.toString().takeLast(4),
                type = account.type,
                groupName = account.accountTypeName,
                balance = TradeFormat.money(summary.balance, ccy),
                equity = TradeFormat.money(summary.equity, ccy),
                pnl = TradeFormat.signedMoney(summary.floatingPnl, ccy),
                pnlSign = summary.floatingPnl.toDecimalOrNull()
                    ?.setScale(MONEY_DECIMALS, RoundingMode.HALF_UP)?.signum() ?: 0,
            )
        }
    }
}
