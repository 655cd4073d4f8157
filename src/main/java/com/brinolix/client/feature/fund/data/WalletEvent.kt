/*
 * Sealed set of wallet events; an exhaustive when must handle the three DTO wrappers and the
 * data-less Resynced.
 */
package com.brinolix.client.feature.fund.data

import com.brinolix.client.core.model.DepositDto
import com.brinolix.client.core.model.TransactionDto
import com.brinolix.client.core.model.WithdrawalDto

/** Событие кошелька. */
sealed interface WalletEvent {
    /**
     * Each of these three wraps exactly one DTO of its kind.
     */
    data class Deposit(val deposit: DepositDto) : WalletEvent
    data class Transaction(val transaction: TransactionDto) : WalletEvent
    data class Withdrawal(val withdrawal: WithdrawalDto) : WalletEvent
    /** Состояние кошелька пересинхронизировано. */
    data object Resynced : WalletEvent
}
