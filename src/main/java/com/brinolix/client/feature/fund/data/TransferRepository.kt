/*
 * Supplies the transfer form with the user's real trading accounts and submits new transfers. Both
 * methods run their network call through apiCall with the injected Json, so callers always receive
 * an ApiResult. Account listing post-processes the success case, while transfer creation returns
 * the call's result as is.
 */
package com.brinolix.client.feature.fund.data

import com.brinolix.client.core.model.AccountType
import com.brinolix.client.core.model.CreateTransferRequest
import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.core.model.TradingAccountStatus
import com.brinolix.client.core.model.TransferDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.api.FundsApi
import com.brinolix.client.core.network.api.TradingAccountsApi
import com.brinolix.client.core.network.apiCall
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json

/** Источник данных для формы «Перевод»: реальные счета и создание перевода. */
@Singleton
class TransferRepository @Inject constructor(
    private val fundsApi: FundsApi,
    private val accountsApi: TradingAccountsApi,
    private val json: Json,
) {
    /**
     * Asks only for REAL accounts. On Success it builds a new Success without ARCHIVED entries, so
     * three accounts with one archived yield two. Failure is returned unchanged.
     */
    suspend fun realAccounts(): ApiResult<List<TradingAccountDto>> =
        when (val result = apiCall(json) { accountsApi.accounts(AccountType.REAL) }) {
            // Архивные счета в список не попадают.
            is ApiResult.Success -> ApiResult.Success(
                result.data.filter { it.status != TradingAccountStatus.ARCHIVED },
            )
            is ApiResult.Failure -> result
        }

    /**
     * The caller supplies the idempotency key, and it is passed straight through with the request;
     * this method neither generates nor checks it.
     */
    suspend fun transfer(idempotencyKey: String, request: CreateTransferRequest): ApiResult<TransferDto> =
        apiCall(json) { fundsApi.createTransfer(idempotencyKey, request) }
}
