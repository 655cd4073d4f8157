package com.brinolix.client.feature.discover.movers

import com.brinolix.client.feature.discover.data.DiscoverError

/**
 * The screen state shared by every market sub-screen (movers, most-traded):
 * the current [filter], the in-flight flag and either [items] or an [error].
 */
internal data class MarketListState<F, T>(
    val filter: F,
    val loading: Boolean = true,
    val items: List<T> = emptyList(),
    val error: DiscoverError? = null,
)
