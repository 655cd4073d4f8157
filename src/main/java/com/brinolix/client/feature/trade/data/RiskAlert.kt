package com.brinolix.client.feature.trade.data

/**
 * A risk event from the trading account.
 */
sealed interface RiskAlert {
    /** Margin call; [marginLevel] is the margin level as a display string. */
    data class MarginCall(val marginLevel: String?) : RiskAlert

    /** Stop-out; [closedPositions] is how many positions were closed. */
    data class StopOut(val closedPositions: Int) : RiskAlert
}
