/*
 * Serializable value whose only field, accountId, is optional and defaults to null when omitted.
 */
package com.brinolix.client.feature.trade.navigation

import kotlinx.serialization.Serializable

@Serializable
data class PerformanceRoute(val accountId: String? = null)
