/*
 * Fetches transaction history from FundsApi and wraps each call with apiCall into an ApiResult.
 * page turns a TransactionFilter into query arguments, converting its period into a from value
 * relative to a given clock and zone. recent requests only page 1 and unwraps the Paginated
 * envelope to its items, while transaction fetches one record by id.
 */
package com.brinolix.client.feature.fund.data

import com.brinolix.client.core.model.Paginated
import com.brinolix.client.core.model.TransactionDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.api.FundsApi
import com.brinolix.client.feature.fund.domain.TransactionFilter
import java.time.Instant
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json

/**
 * Transaction history. `type`/`status` are passed to the API as-is and the
 * time-period narrows via the `from` timestamp.
 */
@Singleton
class TransactionRepository @Inject constructor(
    private val fundsApi: FundsApi,
    private val json: Json,
) {
    /**
     * now and zone default to the system clock and zone; passing fixed values makes the computed
     * from repeatable.
     */
    suspend fun page(
        filter: TransactionFilter,
        page: Int,
        pageSize: Int,
        now: Instant = Instant.now(),
        zone: ZoneId = ZoneId.systemDefault(),
    ): ApiResult<Paginated<TransactionDto>> {
        // A period with no start yields null, so from is sent as null instead of a timestamp
        // string.
        val from = filter.period.from(now, zone)?.toString()
        return apiCall(json) {
            fundsApi.transactions(
                type = filter.type,
                status = filter.status,
                from = from,
                page = page,
                pageSize = pageSize,
            )
        }
    }

    /** The first page of transactions, at most [limit] items. */
    suspend fun recent(limit: Int): ApiResult<List<TransactionDto>> =
        when (val result = apiCall(json) { fundsApi.transactions(page = 1, pageSize = limit) }) {
            is ApiResult.Success -> ApiResult.Success(result.data.items)
            is ApiResult.Failure -> result
        }

    suspend fun transaction(transactionId: String): ApiResult<TransactionDto> =
        apiCall(json) { fundsApi.transaction(transactionId) }
}
