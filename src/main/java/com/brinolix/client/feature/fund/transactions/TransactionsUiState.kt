package com.brinolix.client.feature.fund.transactions

import com.brinolix.client.core.model.TransactionDto
import com.brinolix.client.feature.fund.data.FundsError
import com.brinolix.client.feature.fund.domain.TransactionFilter

/** History screen state. */
data class TransactionsUiState(
    val filter: TransactionFilter = TransactionFilter(),
    val items: List<TransactionDto> = emptyList(),
    val total: Int = 0,
    val nextPage: Int = 1,
    val loading: Boolean = true,
    /** Paging past the first page. */
    val loadingMore: Boolean = false,
    val error: FundsError? = null,
) {
    /** True once no load is running and all `total` items are in the list. */
    val endReached: Boolean get() = !loading && items.size >= total
}
