/*
 * Result of a lot entry: Valid carries the quantity, text and adjusted flag, while Invalid carries
 * nothing.
 */
package com.brinolix.client.feature.trade.instrument

import java.math.BigDecimal

sealed interface LotInput {
    data class Valid(val lots: BigDecimal, val text: String, val adjusted: Boolean) : LotInput
    data object Invalid : LotInput
}
