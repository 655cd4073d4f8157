package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.DealDto
import com.brinolix.client.core.model.OrderSide
import java.math.BigDecimal

/** One rendered ledger row: the raw [deal] plus its interpreted position side, P/L and commission. */
data class DealRow(
    val deal: DealDto,
    val closing: Boolean,
    val positionSide: OrderSide,
    val positionNumber: Long?,
    val profit: BigDecimal?,
    val commission: BigDecimal,
)
