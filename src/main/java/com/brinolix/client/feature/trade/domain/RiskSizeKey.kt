package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.RiskSizeRequest

/**
 * The identity of a sizing computation — the account plus the [RiskSizeRequest].
 */
data class RiskSizeKey(val accountId: String, val request: RiskSizeRequest)
