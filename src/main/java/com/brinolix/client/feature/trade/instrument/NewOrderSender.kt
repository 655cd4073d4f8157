/*
 * Chooses which trade event a new-order request produces and posts it on the view model's event
 * channel.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.feature.trade.order.TradeEvent

internal class NewOrderSender(
    private val page: InstrumentPageState,
    private val model: InstrumentViewModel,
) {
    suspend fun send() {
        // Checks run in order: signed out always gives SignIn, even without an account; only a
        // signed-in user with a live account gets an order.
        val event = when {
            !page.signedIn -> TradeEvent.SignIn
            model.accounts.live.value?.account == null -> TradeEvent.ChooseAccount
            else -> {
                val volume = LotCard.state(
                    model.chosenLots.value, page.defaultVolume, page.volumeRules,
                ).text
                // The last argument is true when the market is closed.
                TradeEvent.OpenNewOrder(model.symbol, volume, !page.marketOpen)
            }
        }
        model._events.send(event)
    }
}
