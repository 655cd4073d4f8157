/*
 * Holds an immutable snapshot of the fund screen: load state, wallets and the selected one,
 * payment methods with their own loading and error flags, open deposits and withdrawals, recent
 * transactions, and transient flags. Derived getters recompute addable currencies and the
 * collapsed method list from the stored lists on every read.
 */
package com.brinolix.client.feature.fund

import com.brinolix.client.core.model.DepositDto
import com.brinolix.client.core.model.Funds
import com.brinolix.client.core.model.PaymentMethodDto
import com.brinolix.client.core.model.TransactionDto
import com.brinolix.client.core.model.WalletDto
import com.brinolix.client.core.model.WithdrawalDto
import com.brinolix.client.feature.fund.data.FundsEligibility
import com.brinolix.client.feature.fund.data.FundsError
import com.brinolix.client.feature.fund.data.FundsLoadState

/**
 * Defaults describe the initial loading screen, with no wallet selected and no message.
 */
data class FundUiState(
    val loadState: FundsLoadState = FundsLoadState.LOADING,
    val wallets: List<WalletDto> = emptyList(),
    val selectedWallet: WalletDto? = null,
    val eligibility: FundsEligibility? = null,
    val methods: List<PaymentMethodDto> = emptyList(),
    val methodsLoading: Boolean = false,
    val methodsError: FundsError? = null,
    val showAllMethods: Boolean = false,
    val openDeposits: List<DepositDto> = emptyList(),
    val openWithdrawals: List<WithdrawalDto> = emptyList(),
    val recentTransactions: List<TransactionDto> = emptyList(),
    val refreshing: Boolean = false,
    val addingWallet: Boolean = false,
    val message: FundsError? = null,
) {
    /** Currencies the user hasn't opened a wallet for yet. */
    val addableCurrencies: List<String>
        get() = Funds.WALLET_CURRENCIES.filter { currency ->
            wallets.none { it.currency == currency }
        }

    /**
     * While collapsed, only the first four methods show, so 6 methods give 4 visible.
     */
    val visibleMethods: List<PaymentMethodDto>
        get() = if (showAllMethods) methods else methods.take(COLLAPSED_METHODS)

    /**
     * Clamped at zero, so 3 methods give 0, not -1, and 6 give 2.
     */
    val hiddenMethodCount: Int get() =
        (methods.size - COLLAPSED_METHODS).coerceAtLeast(0)

    companion object {
        /** Number of payment methods shown while the list is collapsed. */
        const val COLLAPSED_METHODS = 4
    }
}
