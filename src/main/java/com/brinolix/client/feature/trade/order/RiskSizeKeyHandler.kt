/*
 * Runs sizing by risk only for a non-null key; null does nothing.
 */
package com.brinolix.client.feature.trade.order

import com.brinolix.client.feature.trade.domain.RiskSizeKey

internal suspend fun NewOrderViewModel.handleRiskSizeKey(key: RiskSizeKey?) {
    if (key != null) sizeByRisk(key)
}
