/*
 * Serializable singleton without parameters; data object supplies structural toString, equals and
 * hashCode.
 */
package com.brinolix.client.feature.trade.navigation

import kotlinx.serialization.Serializable

@Serializable
data object PriceAlertsRoute
