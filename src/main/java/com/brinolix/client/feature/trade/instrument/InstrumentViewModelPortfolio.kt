package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.feature.trade.data.LiveAccount
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** [symbol]'s part of the active portfolio: its orders and positions, plus the account's currency and type. */
internal fun InstrumentViewModel.portfolioParts(live: Flow<LiveAccount?>): Flow<InstrumentViewModel.PortfolioPart> =
    live.map { account ->
        InstrumentViewModel.PortfolioPart(
            account?.orders.orEmpty().filter { it.symbol == symbol },
            account?.positions.orEmpty().filter { it.symbol == symbol },
            account?.account?.currency,
            account?.account?.type,
        )
    }
