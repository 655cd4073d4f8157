/*
 * Selects how PriceButton fills its background: tinted in the direction colour, or solid in the
 * trade side's colour.
 */
package com.brinolix.client.core.designsystem.component

/** TONAL = direction-tinted container, SOLID = filled in the buy/sell colour and taller. */
enum class PriceButtonStyle { TONAL, SOLID }
