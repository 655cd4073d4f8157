package com.brinolix.client.feature.fund.data

import com.brinolix.client.core.model.WalletDto

/** Обзор кошельков: состояние загрузки, список кошельков и допуск. */
data class WalletOverview(
    val loadState: FundsLoadState = FundsLoadState.SIGNED_OUT,
    val wallets: List<WalletDto> = emptyList(),
    val eligibility: FundsEligibility? = null,
)
