/*
 * Holds the full trading description of one instrument as an immutable, serializable value,
 * combining listing data, contract and volume limits, swap and leverage settings, trading hours
 * and current market status; sizes, volumes and swap rates are kept as strings.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * No property has a default value, so standard decoding fails when any key is absent, even for
 * nullable properties.
 */
@Serializable
data class InstrumentDetailDto(
    val id: String,
    val symbol: String,
    val displayName: String,
    val description: String,
    val category: InstrumentCategory,
    val country: String?,
    val baseCurrency: String?,
    val quoteCurrency: String,
    val digits: Int,
    val logoUrl: String?,
    val isPopular: Boolean,
    val tags: List<String>,
    val tradeMode: TradeMode,
    val sortOrder: Int,
    val calcMode: InstrumentCalcMode,
    val marginCurrency: String,
    val profitCurrency: String,
    val contractSize: String,
    val contractUnit: String,
    val pointSize: String,
    val pipSize: String,
    val minVolume: String,
    val maxVolume: String,
    val volumeStep: String,
    val maxTotalVolume: String,
    val stopsLevelPoints: Int,
    val swapType: SwapType,
    val swapLong: String,
    val swapShort: String,
    val tripleSwapDay: Int,
    val maxLeverage: Int,
    val effectiveLeverage: Int?,
    val commissionPerLot: String?,
    val tradingHours: TradingHoursDto,
    val marketStatus: MarketStatusDto
)
