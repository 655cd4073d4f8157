/*
 * Serializable enum giving the two directions, above or below, that a price alert condition can
 * take.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class PriceAlertCondition { ABOVE, BELOW }
