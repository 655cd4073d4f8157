/*
 * Specialises the shared market-list machine for top movers, seeding the direction from the
 * navigation route stored in the SavedStateHandle. Period and category start at their MoversFilter
 * defaults, and every fetch passes the whole filter plus LIST_LIMIT to the repository.
 */
package com.brinolix.client.feature.discover.movers

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.toRoute

import com.brinolix.client.core.model.MoverDirection
import com.brinolix.client.core.model.MoverDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.discover.data.MarketMoversRepository
import com.brinolix.client.feature.discover.navigation.TopMoversRoute

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Loads the top movers list for the chosen filter. */
@HiltViewModel
internal class TopMoversViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: MarketMoversRepository,
) : MarketListViewModel<MoversFilter, MoverDto>(
    // The route carries the direction by name; an unknown name falls back to BOTH.
    MoversFilter(
        direction = MoverDirection.entries.firstOrNull {
            /**
             * Matching is exact and case-sensitive on the enum name, and the route is decoded
             * again for each entry checked.
             */
            it.name == savedStateHandle.toRoute<TopMoversRoute>().direction
        } ?: MoverDirection.BOTH
    ),
    repository,
) {
    override suspend fun fetch(filter: MoversFilter): ApiResult<List<MoverDto>> =
        repository.movers(filter.direction, filter.period, filter.category, LIST_LIMIT)

    init { start() }
}
