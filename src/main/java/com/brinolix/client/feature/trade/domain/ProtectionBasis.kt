package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.OrderSide
import java.math.BigDecimal

/**
 * Everything the SL/TP converters need:
 *
 *  - [entry] — the price the protection distances are measured from.
 *
 *  - [valuePerPriceUnit] — money per 1.0 of price. Null when unknown, which hides the money
 *    figure.
 */
data class ProtectionBasis(
    val side: OrderSide,
    val entry: BigDecimal,
    val pipSize: BigDecimal,
    val digits: Int,
    val valuePerPriceUnit: BigDecimal?,
)
