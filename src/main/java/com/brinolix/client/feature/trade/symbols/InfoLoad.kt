package com.brinolix.client.feature.trade.symbols

/** Состояние загрузки сведений об инструменте. */
internal enum class InfoLoad { LOADING, READY, FAILED }
