package com.brinolix.client.feature.fund.transactions

import com.brinolix.client.core.model.TransactionDto
import com.brinolix.client.feature.fund.data.FundsError

/** Detail screen state. */
data class TransactionDetailUiState(
    val loading: Boolean = true,
    val transaction: TransactionDto? = null,
    val error: FundsError? = null,
)
