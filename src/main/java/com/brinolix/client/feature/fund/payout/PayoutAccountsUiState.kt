/*
 * Immutable snapshot the payout screen renders; the view model replaces it with copy on every load
 * and delete step.
 */
package com.brinolix.client.feature.fund.payout

import com.brinolix.client.core.model.PayoutAccountDto
import com.brinolix.client.feature.fund.data.FundsError

/**
 * Error and a non-empty accounts list can be present together, because a failed refresh keeps the
 * rows already loaded.
 */
data class PayoutAccountsUiState(
    /** True until the first load completes. */
    val loading: Boolean = true,
    val accounts: List<PayoutAccountDto> = emptyList(),
    val error: FundsError? = null,
    /** The id whose delete is in flight. */
    val deletingId: String? = null,
    /** A one-shot result of the last delete. */
    val message: PayoutMessage? = null,
)
