/*
 * Wraps wallet-withdrawal calls on FundsApi and AuthApi in apiCall with one shared Json, so every
 * method returns an ApiResult instead of throwing. Only the per-currency destination lists are
 * kept between calls, in a cache owned by this singleton. allMethods always goes to the network
 * and never fills that cache. The open list is derived locally: one page is fetched and then
 * narrowed by status. Failures from any call are handed back unchanged.
 */
package com.brinolix.client.feature.fund.data

import com.brinolix.client.core.model.CreateWithdrawalRequest
import com.brinolix.client.core.model.OtpChallengeDto
import com.brinolix.client.core.model.OtpPurpose
import com.brinolix.client.core.model.OtpRequest
import com.brinolix.client.core.model.PaymentMethodDto
import com.brinolix.client.core.model.WithdrawalDto
import com.brinolix.client.core.model.WithdrawalStatus
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.api.AuthApi
import com.brinolix.client.core.network.api.FundsApi
import com.brinolix.client.core.network.apiCall
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json

/**
 * Wallet withdrawals: the destinations funds can be withdrawn to, the one-time
 * code that gates a withdrawal, and creating, reading, cancelling and listing
 * withdrawals.
 *
 * The flow is two calls: [requestCode] asks for the code, then [create] files
 * the withdrawal.
 */
@Singleton
class WithdrawalRepository @Inject constructor(
    private val fundsApi: FundsApi,
    private val authApi: AuthApi,
    private val json: Json,
) {
    /**
     * Shared by every caller of this singleton repository. methods hands it the currency, the
     * refresh flag and a loader lambda that performs the network call, so the cache never builds
     * requests itself.
     */
    private val methodsCache = PaymentMethodsCache()

    /**
     * Where funds can be withdrawn to; empty means none is configured. Cached per
     * [currency]; passing [forceRefresh] reloads the list instead of using the
     * cached one.
     */
    suspend fun methods(
        currency: String,
        forceRefresh: Boolean = false,
    ): ApiResult<List<PaymentMethodDto>> =
        methodsCache.get(currency, forceRefresh) { apiCall(json) { fundsApi.withdrawalMethods(currency) } }

    /**
     * Every destination the platform offers, across all currencies. Uncached and
     * not filtered by currency.
     */
    suspend fun allMethods(): ApiResult<List<PaymentMethodDto>> =
        apiCall(json) { fundsApi.withdrawalMethods() }

    /** Asks the server to issue a withdrawal code to the account holder. */
    suspend fun requestCode(): ApiResult<OtpChallengeDto> =
        apiCall(json) { authApi.requestOtp(OtpRequest(OtpPurpose.WITHDRAWAL)) }

    /** Files a withdrawal. [idempotencyKey] makes a retried tap safe. */
    suspend fun create(
        idempotencyKey: String,
        request: CreateWithdrawalRequest,
    ): ApiResult<WithdrawalDto> = apiCall(json) { fundsApi.createWithdrawal(idempotencyKey, request) }

    /** Fetches a single withdrawal by its id. */
    suspend fun withdrawal(withdrawalId: String): ApiResult<WithdrawalDto> =
        apiCall(json) { fundsApi.withdrawal(withdrawalId) }

    /** Cancels the withdrawal with the given id. */
    suspend fun cancel(withdrawalId: String): ApiResult<WithdrawalDto> =
        apiCall(json) { fundsApi.cancelWithdrawal(withdrawalId) }

    /** Withdrawals still in flight: the screen's open list. */
    suspend fun open(): ApiResult<List<WithdrawalDto>> =
        when (val result = apiCall(json) { fundsApi.withdrawals(pageSize = OPEN_PAGE_SIZE) }) {
            // We keep only the in-flight states.
            is ApiResult.Success -> ApiResult.Success(result.data.items.filter { it.status in OPEN_STATUSES })
            is ApiResult.Failure -> result
        }

    /**
     * OPEN_STATUSES is public, so code outside this class can test a withdrawal for being in
     * flight with the same rule open uses. For example, if a page of 20 returns 3 withdrawals in
     * REQUESTED, APPROVED or PROCESSING, open yields those 3 and drops the other 17. A page with
     * none of these statuses yields an empty Success, not a Failure.
     */
    companion object {
        /** Page size [open] requests; statuses are filtered client-side. */
        private const val OPEN_PAGE_SIZE = 20

        /** Statuses of a withdrawal that is still in flight. */
        val OPEN_STATUSES: Set<WithdrawalStatus> = setOf(
            WithdrawalStatus.REQUESTED,
            WithdrawalStatus.APPROVED,
            WithdrawalStatus.PROCESSING,
        )
    }
}
