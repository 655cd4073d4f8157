/*
 * Plain, non-serializable holder of a bid, an ask and an integer spread in points.
 */
package com.brinolix.client.core.model

data class MarkedUpQuote(val bid: Double, val ask: Double, val spreadPoints: Int)
