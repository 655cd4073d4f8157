/*
 * Optional callbacks, one for each WheelTool entry; any of them may be null.
 */
package com.brinolix.client.feature.trade.prochart

data class WheelToolActions(
    val onIndicators: (() -> Unit)?,
    val onCrosshair: (() -> Unit)?,
    val onSettings: (() -> Unit)?,
    val onObjects: (() -> Unit)?,
    val onSymbol: (() -> Unit)?,
)
