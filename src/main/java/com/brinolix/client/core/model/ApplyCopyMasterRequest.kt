/*
 * Serializable request pairing a trading account id with an optional share percent held as a
 * string.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ApplyCopyMasterRequest(val tradingAccountId: String, val sharePercent: String? = null)
