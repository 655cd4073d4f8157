/*
 * Immutable state of the deposit detail screen. It holds the load outcome, the inputs of the
 * confirmation sheet, any in-flight request and a pending message, while the status flags are
 * derived from the loaded deposit.
 */
package com.brinolix.client.feature.fund.deposit

import com.brinolix.client.core.model.DepositDto
import com.brinolix.client.core.model.DepositStatus
import com.brinolix.client.feature.fund.data.DepositRepository
import com.brinolix.client.feature.fund.data.FundsError
import com.brinolix.client.feature.fund.ui.UploadState

/**
 * The defaults are the state before the first load: loading, with no deposit, no error and the
 * sheet closed.
 */
data class DepositDetailUiState(
    val loading: Boolean = true,
    val deposit: DepositDto? = null,
    val loadError: FundsError? = null,
    val confirmSheetOpen: Boolean = false,
    val note: String = "",
    val txHash: String = "",
    val proof: UploadState = UploadState(),
    val proofFileId: String? = null,
    val acting: RequestAction? = null,
    val message: DepositMessage? = null,
) {
    val awaitingPayment: Boolean get() = deposit?.status == DepositStatus.AWAITING_PAYMENT
    /**
     * A deposit counts as finished when its status is outside the repository's open set; with no
     * deposit loaded, both flags are false.
     */
    val finished: Boolean get() = deposit?.status?.let { it !in DepositRepository.OPEN_STATUSES } ?: false
}
