/*
 * Enumerates the four states a price alert can hold, serialized by constant name.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class PriceAlertStatus { ACTIVE, TRIGGERED, CANCELLED, EXPIRED }
