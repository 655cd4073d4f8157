/*
 * Lets timeframes and tools share one wheel list, told apart by exhaustive matching on the two
 * cases.
 */
package com.brinolix.client.feature.trade.prochart

import com.brinolix.client.core.model.Timeframe

/** Çarkta zaman dilimi ve araç aynı listede durabilsin diye. */
sealed interface WheelSlot {
    data class Frame(val timeframe: Timeframe) : WheelSlot
    data class Tool(val tool: WheelTool) : WheelSlot
}
