package com.brinolix.client.feature.discover.movers

import com.brinolix.client.core.model.InstrumentCategory
import com.brinolix.client.core.model.MarketPeriod
import com.brinolix.client.core.model.MoverDirection

/** Filter for the top movers list: direction, period and an optional category. */
internal data class MoversFilter(
    val direction: MoverDirection = MoverDirection.BOTH,
    val period: MarketPeriod = MarketPeriod.DAY,
    val category: InstrumentCategory? = null,
)
