package com.brinolix.client.feature.trade.domain

/** The open-trades sort choice. */
enum class OpenTradesSort { OPEN_TIME, INSTRUMENT, PNL }
