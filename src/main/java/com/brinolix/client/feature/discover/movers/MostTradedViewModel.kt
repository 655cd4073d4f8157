/*
 * Specialises the shared market-list machine for most-traded data, starting from the day period
 * with no category.
 */
package com.brinolix.client.feature.discover.movers

import com.brinolix.client.core.model.MostTradedDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.discover.data.MarketMoversRepository

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Loads the most-traded list for the chosen filter. */
@HiltViewModel
internal class MostTradedViewModel @Inject constructor(
    private val repository: MarketMoversRepository,
) : MarketListViewModel<MostTradedFilter, MostTradedDto>(MostTradedFilter(), repository) {
    override suspend fun fetch(filter: MostTradedFilter): ApiResult<List<MostTradedDto>> =
        repository.mostTraded(filter.period, filter.category, LIST_LIMIT)

    /**
     * Runs after the superclass constructor, so state and instruments exist before start loads.
     */
    init { start() }
}
