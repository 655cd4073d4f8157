/*
 * Keeps the past-alerts header as a composable lambda in an object, so one instance is reused.
 */
package com.brinolix.client.feature.trade.alerts

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.ui.ListHeader

/** Header shown above the past alerts. */
internal object PriceAlertsScreenSingletons {
    /**
     * Meant for a lazy list item, and the title text comes from a string resource.
     */
    val pastAlertsHeader: @Composable LazyItemScope.() -> Unit = { ListHeader(stringResource(R.string.trade_alerts_past)) }
}
