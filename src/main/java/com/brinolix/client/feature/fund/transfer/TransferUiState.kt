/*
 * Immutable screen state for moving funds between a wallet and a trading account, with the
 * selection, the debited balance and validation all derived on each read. The wallet falls back to
 * the first one listed, accounts are filtered by that wallet's currency and the direction, and the
 * account falls back to the first eligible one. The available balance feeds AmountRules.check, and
 * a server rejection is split into an amount-field message and a general error.
 */
package com.brinolix.client.feature.fund.transfer

import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.core.model.TradingAccountStatus
import com.brinolix.client.core.model.TransferDto
import com.brinolix.client.core.model.WalletDto
import com.brinolix.client.feature.fund.data.FundsError
import com.brinolix.client.feature.fund.data.needsOwnMessage
import com.brinolix.client.feature.fund.domain.AmountError
import com.brinolix.client.feature.fund.domain.AmountRules
import java.math.BigDecimal

data class TransferUiState(
    val loading: Boolean = true,
    val loadError: FundsError? = null,
    val wallets: List<WalletDto> = emptyList(),
    val accounts: List<TradingAccountDto> = emptyList(),
    val walletId: String? = null,
    val accountId: String? = null,
    val direction: TransferDirection = TransferDirection.TO_ACCOUNT,
    val amount: String = "",
    val showErrors: Boolean = false,
    val submitting: Boolean = false,
    val error: FundsError? = null,
    val result: TransferDto? = null,
) {
    /**
     * Falls back to the first wallet when walletId is null or matches no listed wallet, so this is
     * null only when wallets is empty.
     */
    val wallet: WalletDto? get() = wallets.find { it.id == walletId } ?: wallets.firstOrNull()

    /** Accounts in the chosen wallet's currency. Wallet → account: only ACTIVE ones.
     *  Account → wallet: any status. */
    val eligibleAccounts: List<TradingAccountDto>
        get() = accounts.filter {
            it.currency == wallet?.currency &&
                (direction == TransferDirection.TO_WALLET || it.status == TradingAccountStatus.ACTIVE)
        }

    /**
     * Resolved against eligibleAccounts, so a stored accountId that no longer fits the wallet's
     * currency or the direction gives way to the first eligible account.
     */
    val account: TradingAccountDto? get() = eligibleAccounts.find { it.id == accountId } ?: eligibleAccounts.firstOrNull()

    /** The balance of the side being debited, or null when it can't be read. */
    val available: BigDecimal? get() = when (direction) {
        // Null when there is no wallet or its available string doesn't parse as a number.
        TransferDirection.TO_ACCOUNT -> wallet?.available?.toBigDecimalOrNull()
        // Negative free margin counts as nothing available.
        TransferDirection.TO_WALLET -> account?.summary?.freeMargin?.toBigDecimalOrNull()?.max(BigDecimal.ZERO)
    }

    /**
     * Recomputed from the current amount text and the derived balance on every read, so changing
     * direction or selection revalidates the amount without extra calls.
     */
    val amountError: AmountError? get() = AmountRules.check(amount, available = available)

    /** The server's rejection message for the amount field, if any. */
    val serverAmountError: String? get() = (error as? FundsError.Rejected)?.fieldErrors?.get("amount")

    /** The error, when it isn't already covered by the amount field's message. */
    val generalError: FundsError? get() = error?.takeIf { it.needsOwnMessage(setOf("amount")) }
}
