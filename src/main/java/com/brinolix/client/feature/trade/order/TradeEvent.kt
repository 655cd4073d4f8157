package com.brinolix.client.feature.trade.order

import com.brinolix.client.feature.trade.domain.NewOrderType
import com.brinolix.client.feature.trade.ui.TradeMessage

/**
 * Cross-screen commands emitted by a trade screen and handled elsewhere.
 */
sealed interface TradeEvent {
    /** Chart "+" action at [price]. */
    data class ChartPlus(val price: Double) : TradeEvent

    /** Open the instrument detail for [symbol]. */
    data class OpenInstrument(val symbol: String) : TradeEvent

    /** Open a ticket for [request]. */
    data class OpenTicket(val request: TicketRequest) : TradeEvent

    /** [symbol] was added to or removed from the instrument list. */
    data class MyListChanged(
        val symbol: String,
        val added: Boolean,
    ) : TradeEvent

    /** Show [message]. */
    data class Message(val message: TradeMessage) : TradeEvent

    /** Open [positionId]'s detail. */
    data class OpenPosition(val positionId: String) : TradeEvent

    /** Open pending [orderId]'s detail. */
    data class OpenOrder(val orderId: String) : TradeEvent

    /** Open a position group in one detail screen. */
    data class OpenPositionGroup(val positionIds: List<String>) : TradeEvent

    /**
     * Open the new-order sheet.
     * [volume] prefills the amount; [pending] preselects a pending order of [type]; [price] prefills its price.
     */
    data class OpenNewOrder(
        val symbol: String,
        val volume: String? = null,
        val pending: Boolean = false,
        val type: NewOrderType? = null,
        val price: String? = null,
    ) : TradeEvent

    /** Open the trade account picker. */
    data object ChooseAccount : TradeEvent

    /** Open sign-in. */
    data object SignIn : TradeEvent
}

/*
 * Turns each tap outcome into at most one transport event through an exhaustive when over the
 * sealed type, so any new outcome needs a branch here; a null result leaves the screen nothing to
 * do. The margin-risk warnings and preview are dropped, so only symbol, side and volume reach the
 * ticket.
 */
/**
 * Переводит исход тапа в единственное событие для транспортного экрана.
 *
 * [TradeTapOutcome.Executed] becomes a [TradeMessage]. [TradeTapOutcome.Failed] оборачивается в
 * [TradeMessage.Failed]. [TradeTapOutcome.ConfirmAboveDefault] и [TradeTapOutcome.Ignored] мапятся в
 * no-op (`null`). [TradeTapOutcome.ConfirmMarginRisk] поднимается транспорту как обычный тикет
 * (тот же `symbol`, `side` и `volume`).
 */
fun TradeTapOutcome.toEvent(): TradeEvent? = when (this) {
    // Outcomes that carry no data map to events that carry no data.
    TradeTapOutcome.SignInRequired -> TradeEvent.SignIn
    TradeTapOutcome.AccountRequired -> TradeEvent.ChooseAccount
    is TradeTapOutcome.OpenInstrument -> TradeEvent.OpenInstrument(symbol)
    is TradeTapOutcome.OpenTicket -> TradeEvent.OpenTicket(request)
    is TradeTapOutcome.Executed -> TradeEvent.Message(this.message)
    is TradeTapOutcome.Failed -> TradeEvent.Message(TradeMessage.Failed(error))
    is TradeTapOutcome.ConfirmAboveDefault -> null
    is TradeTapOutcome.ConfirmMarginRisk ->
        TradeEvent.OpenTicket(
            TicketRequest.create(
                symbol = symbol,
                side = side,
                volume = volume,
            ),
        )
    TradeTapOutcome.Ignored -> null
}
