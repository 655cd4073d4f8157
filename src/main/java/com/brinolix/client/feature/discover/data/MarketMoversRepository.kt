/*
 * Supplies the Discover screen's market data: mover and most-traded lists are fetched from
 * MarketApi and returned as ApiResult values built by apiCall with the injected Json, while the
 * symbol lookup map is recomputed each time InstrumentRepository's observed list emits. Calling
 * ensureInstruments triggers a refresh when that list is empty, and instruments picks up any new
 * list through the same observed flow.
 */
package com.brinolix.client.feature.discover.data

import com.brinolix.client.core.data.repository.InstrumentRepository
import com.brinolix.client.core.model.InstrumentCategory
import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.core.model.MarketPeriod
import com.brinolix.client.core.model.MostTradedDto
import com.brinolix.client.core.model.MoverDirection
import com.brinolix.client.core.model.MoverDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.api.MarketApi
import com.brinolix.client.core.network.apiCall
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Discover's market data: the top movers and the most-traded symbols for a
 * category/period, plus a symbol → instrument map built from [InstrumentRepository].
 */
@Singleton
class MarketMoversRepository @Inject constructor(
    private val marketApi: MarketApi,
    private val instrumentRepository: InstrumentRepository,
    private val json: Json,
) {
    /** symbol → InstrumentListItemDto, derived from the observed instrument list. */
    val instruments: Flow<Map<String, InstrumentListItemDto>> =
        instrumentRepository.observe().map { list -> list.associateBy { it.symbol } }

    /**
     * Passes direction, period, category and limit to MarketApi unchanged, with no check on limit
     * here, and returns the ApiResult that apiCall builds.
     */
    suspend fun movers(
        direction: MoverDirection,
        period: MarketPeriod,
        category: InstrumentCategory?,
        limit: Int,
    ): ApiResult<List<MoverDto>> =
        apiCall(json) { marketApi.movers(direction, period, category, limit) }

    /**
     * Works like movers but has no direction, so it asks for the most-traded symbols in the period
     * and category.
     */
    suspend fun mostTraded(
        period: MarketPeriod,
        category: InstrumentCategory?,
        limit: Int,
    ): ApiResult<List<MostTradedDto>> =
        apiCall(json) { marketApi.mostTraded(period, category, limit) }

    /** Refreshes the instrument cache when it is currently empty. */
    suspend fun ensureInstruments() {
        // first() reads only the list's current value and does not wait for later ones, so refresh
        // runs only when that value is empty.
        if (instrumentRepository.observe().first().isEmpty()) instrumentRepository.refresh()
    }
}
