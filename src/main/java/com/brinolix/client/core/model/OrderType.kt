/*
 * Serializable kind of an order: filled at the market price, or pending at a limit or stop price.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class OrderType { MARKET, LIMIT, STOP }
