package com.brinolix.client.feature.fund

import com.brinolix.client.core.model.NextStep

/** Every Fund intent. */
class FundActions(
  val onSignIn: () -> Unit,
  val onOpenNextStep: (NextStep) -> Unit,
  val onDeposit: (walletId: String, methodId: String) -> Unit,
  val onWithdraw: (walletId: String) -> Unit,
  val onTransfer: (walletId: String) -> Unit,
  val onOpenDeposit: (id: String) -> Unit,
  val onOpenWithdrawal: (id: String) -> Unit,
  val onOpenTransactions: () -> Unit,
  val onOpenTransaction: (id: String) -> Unit,
  val onOpenPayoutAccounts: () -> Unit,
)
