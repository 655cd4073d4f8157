package com.brinolix.client.feature.trade.settings

/** Эффективный размер сделки: значение плитки и флаг «задан вручную». */
data class TradeSizeValue(val lots: String, val own: Boolean)
