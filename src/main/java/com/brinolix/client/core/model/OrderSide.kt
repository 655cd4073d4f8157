/*
 * Serializable direction of an order, deal or position: buying or selling.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class OrderSide { BUY, SELL }
