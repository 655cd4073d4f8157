/*
 * Maps the active account type and the owned account types to one menu entry. OPEN_REAL_ACCOUNT
 * appears only when the active account is not real and the list holds no REAL.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.core.model.AccountType

/**
 * Which account entry the menu shows. A user who already owns a real account never sees
 * "Open real account".
 */
object MenuAccountRules {
    /**
     * Example: a non-real active type with [REAL] gives DEPOSIT, and with an empty list gives
     * OPEN_REAL_ACCOUNT.
     */
    fun action(active: AccountType, accounts: List<AccountType>): MenuAccountAction =
        when {
            // The active account is real: fund it.
            active == AccountType.REAL -> MenuAccountAction.DEPOSIT
            // No real account yet.
            accounts.none { it == AccountType.REAL } -> MenuAccountAction.OPEN_REAL_ACCOUNT
            // Real exists on another account, demo is active: fund the demo directly.
            else -> MenuAccountAction.DEPOSIT
        }
}
