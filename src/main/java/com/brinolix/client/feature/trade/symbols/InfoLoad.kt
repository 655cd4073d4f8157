package com.brinolix.client.feature.trade.symbols

/** Состояние загрузки сведений об инструменте. */
enum class InfoLoad { LOADING, READY, FAILED }
