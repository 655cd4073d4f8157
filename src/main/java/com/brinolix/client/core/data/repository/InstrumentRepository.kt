/*
 * Serves instrument lists as flows read from the local database and refreshes that database from
 * the market API. Readers only observe the DAO, so fresh server data reaches them through those
 * flows, not through the result of refresh. A refresh stores data only when the network call
 * succeeds, and a failure is returned unchanged without writing anything.
 */
package com.brinolix.client.core.data.repository

import com.brinolix.client.core.data.database.instrument.InstrumentDao
import com.brinolix.client.core.data.database.instrument.toDto
import com.brinolix.client.core.data.database.instrument.toEntity
import com.brinolix.client.core.model.InstrumentCategory
import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.api.MarketApi

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

/**
 * Снапшот инструментов: чтение из локальной БД, обновление — из [MarketApi].
 */
@Singleton
class InstrumentRepository @Inject constructor(
    private val dao: InstrumentDao,
    private val marketApi: MarketApi,
    private val json: Json,
) {
    /** Live-снапшот; [category] = null — весь каталог. */
    fun observe(category: InstrumentCategory? = null): Flow<List<InstrumentListItemDto>> {
        // A null category selects the whole catalogue. Any other value selects only the rows of
        // that category.
        val source = if (category == null) dao.observeAll() else dao.observeByCategory(category)
        // Each emitted row list is converted element by element into list-item DTOs, so the order
        // of the rows is kept.
        return source.map { rows -> rows.map { it.toDto() } }
    }

    /** Популярные инструменты (см. [InstrumentDao.observePopular]). */
    fun observePopular(): Flow<List<InstrumentListItemDto>> =
        dao.observePopular().map { rows -> rows.map { it.toDto() } }

    /** Обновить снапшот с сервера. Возвращает число пришедших инструментов. */
    suspend fun refresh(): ApiResult<Int> {
        val result = apiCall(json) { marketApi.instruments() }
        return when (result) {
            is ApiResult.Success -> {
                dao.replaceAll(result.data.map { it.toEntity() })
                // The result carries the number of instruments received; for example, three items
                // from the server give Success(3).
                ApiResult.Success(result.data.size)
            }
            is ApiResult.Failure -> result
        }
    }
}
