/*
 * Immutable snapshot of a lot quantity, its display text, and flags for stepping and editing.
 */
package com.brinolix.client.feature.trade.instrument

import java.math.BigDecimal

data class LotCardState(
    val lots: BigDecimal,
    val text: String,
    val aboveDefault: Boolean,
    val canDecrease: Boolean,
    val canIncrease: Boolean,
    val editable: Boolean,
)
