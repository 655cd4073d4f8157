/*
 * Exposes the user's payout accounts as suspend calls. Listing, creating and deleting each go
 * straight to FundsApi through apiCall with the shared Json instance, so every outcome reaches
 * callers as an ApiResult. No state is kept between calls.
 */
package com.brinolix.client.feature.fund.data

import com.brinolix.client.core.model.CreatePayoutAccountRequest
import com.brinolix.client.core.model.PayoutAccountDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.api.FundsApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json

@Singleton
class PayoutAccountRepository @Inject constructor(
    private val fundsApi: FundsApi,
    private val json: Json,
) {
    suspend fun accounts(): ApiResult<List<PayoutAccountDto>> = apiCall(json) { fundsApi.payoutAccounts() }

    suspend fun create(request: CreatePayoutAccountRequest): ApiResult<PayoutAccountDto> =
        apiCall(json) { fundsApi.createPayoutAccount(request) }

    /**
     * Success carries only Unit, so an updated list must be fetched again with accounts().
     */
    suspend fun delete(payoutAccountId: String): ApiResult<Unit> =
        apiCall(json) { fundsApi.deletePayoutAccount(payoutAccountId) }
}
