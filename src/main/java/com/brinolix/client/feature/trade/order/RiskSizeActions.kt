/*
 * Groups the callbacks for the risk-sizing controls, covering toggle, unit, amount, presets, pips
 * and step buttons.
 */
package com.brinolix.client.feature.trade.order

import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.feature.trade.domain.RiskUnit

class RiskSizeActions(
    val onEnabled: (Boolean) -> Unit,
    val onUnit: (RiskUnit) -> Unit,
    val onAmount: (String) -> Unit,
    val onStepAmount: (Int) -> Unit,
    val onPreset: (String) -> Unit,
    val onPips: (String) -> Unit,
    val onStepPips: (Int) -> Unit,
    val onSide: ((OrderSide) -> Unit)? = null
)
