package com.brinolix.client.feature.trade.tab

import com.brinolix.client.core.model.OrderDto

/** An order together with the symbol data used to show it. */
data class OrderItem(
    val order: OrderDto,
    /** The traded symbol's price precision. */
    val digits: Int,
    val logoUrl: String?,
    /** The symbol's current market price, or null when none is known. */
    val marketPrice: Double?,
)
