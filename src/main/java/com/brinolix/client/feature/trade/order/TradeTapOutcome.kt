package com.brinolix.client.feature.trade.order

import com.brinolix.client.core.model.OrderPreviewDto
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.RiskWarningDto
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.ui.TradeMessage

/**
 * Outcome of a fast-position tap, returned to the transport screen.
 */
sealed interface TradeTapOutcome {
    /** Sign-in is required; fast position is not available. */
    data object SignInRequired : TradeTapOutcome

    /** No trade account: the user has to choose one. */
    data object AccountRequired : TradeTapOutcome

    /** Open the instrument screen for this symbol. */
    data class OpenInstrument(val symbol: String) : TradeTapOutcome

    /** Transport opens the order ticket with this request. */
    data class OpenTicket(val request: TicketRequest) : TradeTapOutcome

    /** The volume differs from the default and has to be confirmed (no trade yet). */
    data class ConfirmAboveDefault(val volume: String, val defaultVolume: String) : TradeTapOutcome

    /** The preview returned margin risk warnings; the order has to be confirmed. */
    data class ConfirmMarginRisk(
        val symbol: String,
        val side: OrderSide,
        val volume: String,
        val warnings: List<RiskWarningDto>,
        val preview: OrderPreviewDto,
    ) : TradeTapOutcome

    /** A market order executed; carries the [TradeMessage] to show. */
    data class Executed(val message: TradeMessage) : TradeTapOutcome

    /** The fast trade failed. */
    data class Failed(val error: TradeError) : TradeTapOutcome

    /** No-op. */
    data object Ignored : TradeTapOutcome
}
