package com.brinolix.client.feature.fund

import com.brinolix.client.core.model.DepositDto
import com.brinolix.client.core.model.PaymentMethodDto
import com.brinolix.client.core.model.TransactionDto
import com.brinolix.client.core.model.WithdrawalDto
import com.brinolix.client.feature.fund.data.FundsError

/** Local UI state of the Fund screen. */
internal data class FundLocal(
  val selectedWalletId: String? = null,
  val methods: List<PaymentMethodDto> = emptyList(),
  val methodsLoading: Boolean = false,
  val methodsError: FundsError? = null,
  /** Whether all payment methods are shown. */
  val showAllMethods: Boolean = false,
  val openDeposits: List<DepositDto> = emptyList(),
  val openWithdrawals: List<WithdrawalDto> = emptyList(),
  val recentTransactions: List<TransactionDto> = emptyList(),
  /** Pull-to-refresh in progress. */
  val refreshing: Boolean = false,
  /** A wallet is being added. */
  val addingWallet: Boolean = false,
  /** Inline notice shown to the user. */
  val message: FundsError? = null,
)
