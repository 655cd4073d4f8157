/*
 * Serializable singleton that serves as the type-safe navigation key for copy trading.
 */
package com.brinolix.client.feature.referrals.navigation

import kotlinx.serialization.Serializable

@Serializable
data object CopyTradingRoute
