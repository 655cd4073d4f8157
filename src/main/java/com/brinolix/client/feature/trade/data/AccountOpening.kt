package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.model.AccountType
import com.brinolix.client.core.model.AccountTypeDto
import com.brinolix.client.core.model.CreateTradingAccountRequest
import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.core.network.ApiResult

/** Opening a trading account. */
interface AccountOpening {

    /** The account types available for [type]. */
    suspend fun accountTypes(type: AccountType): ApiResult<List<AccountTypeDto>>

    /** Opens a trading account for [request], keyed by [idempotencyKey]. */
    suspend fun openAccount(
        request: CreateTradingAccountRequest,
        idempotencyKey: String,
    ): ApiResult<TradingAccountDto>
}
