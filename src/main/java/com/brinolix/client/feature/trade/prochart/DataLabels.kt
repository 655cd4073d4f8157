package com.brinolix.client.feature.trade.prochart

/** Подписи строк OHLCV в окне данных. */
internal data class DataLabels(val open: String, val high: String, val low: String, val close: String, val volume: String)
