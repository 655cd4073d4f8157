package com.brinolix.client.feature.trade.instrument.trading

import java.math.BigDecimal

/**
 * A drag that is not finished yet, identified by its [id].
 */
data class DragSession(
    val id: String,
    val target: DragTarget,
    /**
     * The entry price, if there is one.
     */
    val entry: BigDecimal?,

    /**
     * One unit of price distance in the account currency, if known.
     */
    val valuePerPriceUnit: BigDecimal?,
    /**
     * The price of the ghost line, as a double.
     */
    val ghostPrice: Double,
)
