/*
 * Holds the values the pro-chart top bar renders: which controls show, which are toggled on, and
 * the selected timeframe.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.compose.runtime.Stable
import com.brinolix.client.core.model.Timeframe

@Stable
class ProChartBarState(
    val showBack: Boolean,
    val timeframe: Timeframe,
    val pickerOpen: Boolean,
    val crosshairOn: Boolean,
    val crosshairAvailable: Boolean,
    val indicatorsAvailable: Boolean,
    val objectsAvailable: Boolean,
    val tradePanelOn: Boolean = false,
)
