/*
 * Holds everything the withdrawal detail screen renders; cancellable and finished are derived from
 * the loaded withdrawal's status, so both stay false while withdrawal is null.
 */
package com.brinolix.client.feature.fund.withdraw

import com.brinolix.client.core.model.WithdrawalDto
import com.brinolix.client.core.model.WithdrawalStatus
import com.brinolix.client.feature.fund.data.FundsError
import com.brinolix.client.feature.fund.data.WithdrawalRepository

/**
 * Defaults describe a screen that has not fetched yet: loading is true and no withdrawal or error
 * is shown.
 */
data class WithdrawalDetailUiState(
    val loading: Boolean = true,
    val withdrawal: WithdrawalDto? = null,
    val loadError: FundsError? = null,
    val cancelling: Boolean = false,
    val message: WithdrawalMessage? = null,
) {
    /** REQUESTED is the only cancellable state. */
    val cancellable: Boolean
        get() = withdrawal?.status == WithdrawalStatus.REQUESTED

    /** Terminal: the withdrawal's status is no longer an open one. */
    val finished: Boolean
        get() = withdrawal?.status?.let { it !in WithdrawalRepository.OPEN_STATUSES } ?: false
}
