/*
 * Fetches a symbol's sentiment from MarketApi, passing the call and the injected Json to apiCall
 * so that callers get an ApiResult.
 */
package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.model.SentimentDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.api.MarketApi

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.serialization.json.Json

/**
 * Fetches the sentiment for a symbol from the [marketApi] and wraps success/failure into an
 * [ApiResult].
 */
@Singleton
class SentimentRepository @Inject constructor(
    private val marketApi: MarketApi,
    private val json: Json,
) {
    /**
     * The symbol is passed to the API as given, with no trimming or validation.
     */
    suspend fun sentiment(symbol: String): ApiResult<SentimentDto> =
        apiCall(json) { marketApi.sentiment(symbol) }
}
