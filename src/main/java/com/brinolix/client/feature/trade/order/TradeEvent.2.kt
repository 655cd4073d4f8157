/*
 * Turns each tap outcome into at most one transport event through an exhaustive when over the
 * sealed type, so any new outcome needs a branch here; a null result leaves the screen nothing to
 * do. The margin-risk warnings and preview are dropped, so only symbol, side and volume reach the
 * ticket.
 */
package com.brinolix.client.feature.trade.order

import com.brinolix.client.feature.trade.ui.TradeMessage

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
