package com.brinolix.client.feature.trade.instrument.trading

import com.brinolix.client.core.chart.overlay.MarkerOverlay
import com.brinolix.client.core.model.OrderDto
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.core.model.PriceAlertDto
import com.brinolix.client.feature.trade.domain.MarketPrices
import java.math.BigDecimal

/** Bundel input untuk overlay garis trading. */
data class OverlayInputs(
    val digits: Int,
    val pipSize: BigDecimal,
    val point: BigDecimal,
    val currency: String,
    val positions: List<PositionDto>,
    val orders: List<OrderDto>,
    val alerts: List<PriceAlertDto>,
    val market: MarketPrices?,
    val canTrade: Boolean,
    val visibility: OverlayVisibility,
    val selectedId: String?,
    /** Edit garis yang sedang aktif. */
    val edits: Map<String, LineEdit> = emptyMap(),
    val orderValues: Map<String, BigDecimal> = emptyMap(),
    val positionValues: Map<String, BigDecimal> = emptyMap(),
    val markers: List<MarkerOverlay> = emptyList(),
    /** Rentang harga penggabungan garis; default nol. */
    val mergeBand: BigDecimal = BigDecimal.ZERO,
)
