/*
 * Serializable enum naming the bid or ask side of a quote.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class PriceSide { BID, ASK }
