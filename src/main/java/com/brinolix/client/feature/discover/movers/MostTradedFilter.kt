package com.brinolix.client.feature.discover.movers

import com.brinolix.client.core.model.InstrumentCategory
import com.brinolix.client.core.model.MarketPeriod

/** Filter for the most-traded list: a period and an optional category. */
internal data class MostTradedFilter(
    val period: MarketPeriod = MarketPeriod.DAY,
    val category: InstrumentCategory? = null,
)
