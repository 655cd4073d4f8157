package com.brinolix.client.feature.discover.movers

/** Which filter picker the market sheet is showing. */
internal enum class MarketSheet { DIRECTION, PERIOD, CATEGORY }
