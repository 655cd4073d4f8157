/*
 * Wraps the funds API for the deposit flow. Each method runs one remote call through apiCall with
 * the injected Json and returns the resulting ApiResult. Payment methods are the exception: they
 * go through an in-memory, per-currency cache that lives as long as this singleton. Open deposits
 * are also handled differently: one page is fetched and filtered locally by status.
 */
package com.brinolix.client.feature.fund.data

import com.brinolix.client.core.model.BonusOfferDto
import com.brinolix.client.core.model.ConfirmDepositPaidRequest
import com.brinolix.client.core.model.CreateDepositRequest
import com.brinolix.client.core.model.DepositDto
import com.brinolix.client.core.model.DepositStatus
import com.brinolix.client.core.model.PaymentMethodDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.api.FundsApi
import com.brinolix.client.core.network.apiCall
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json

@Singleton
class DepositRepository @Inject constructor(
    private val fundsApi: FundsApi,
    private val json: Json,
) {
    /**
     * The cache belongs to this instance, so the Singleton scope is what lets every injection site
     * see the same cached entries.
     */
    private val methodsCache = PaymentMethodsCache()

    suspend fun methods(
        currency: String,
        forceRefresh: Boolean = false,
    ): ApiResult<List<PaymentMethodDto>> =
        methodsCache.get(currency, forceRefresh) { apiCall(json) { fundsApi.depositMethods(currency) } }

    suspend fun create(
        idempotencyKey: String,
        request: CreateDepositRequest,
    ): ApiResult<DepositDto> = apiCall(json) { fundsApi.createDeposit(idempotencyKey, request) }

    suspend fun deposit(depositId: String): ApiResult<DepositDto> =
        apiCall(json) { fundsApi.deposit(depositId) }

    suspend fun bonusOffer(): ApiResult<BonusOfferDto> =
        apiCall(json) { fundsApi.bonusOffer() }

    suspend fun confirmPaid(
        depositId: String,
        proofFileId: String?,
        note: String?,
        txHash: String? = null,
    ): ApiResult<DepositDto> =
        apiCall(json) {
            fundsApi.confirmDepositPaid(
                depositId,
                ConfirmDepositPaidRequest(proofFileId, note, txHash),
            )
        }

    suspend fun cancel(depositId: String): ApiResult<DepositDto> =
        apiCall(json) { fundsApi.cancelDeposit(depositId) }

    /**
     * Only the first page, at most 20 deposits, is fetched and then filtered by OPEN_STATUSES, so
     * later pages are never checked. A Failure is returned as it is.
     */
    suspend fun open(): ApiResult<List<DepositDto>> =
        when (val result = apiCall(json) { fundsApi.deposits(pageSize = OPEN_PAGE_SIZE) }) {
            is ApiResult.Success -> ApiResult.Success(
                result.data.items.filter { it.status in OPEN_STATUSES },
            )
            is ApiResult.Failure -> result
        }

    companion object {
        private const val OPEN_PAGE_SIZE = 20

        /** Statuses under which a deposit still counts as open. */
        val OPEN_STATUSES = setOf(DepositStatus.AWAITING_PAYMENT, DepositStatus.UNDER_REVIEW)
    }
}
