/*
 * Turns a pending-order request at a price into exactly one event on the view model's channel: a
 * sign-in prompt, an account prompt or the pre-filled ticket, checked in that order.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.feature.trade.domain.NewOrderType
import com.brinolix.client.feature.trade.order.TradeEvent

/**
 * Opens the new-order ticket for a pending order of [type] at [price]. Asks the user to sign in
 * first, then to choose an account; once both are in place the ticket is pre-filled with the
 * chosen lots and the price.
 */
internal suspend fun InstrumentViewModel.pendingOrderAt(page: InstrumentPageState, type: NewOrderType, price: String) {
    if (!page.signedIn) {
        _events.send(TradeEvent.SignIn)
        return
    }
    // A missing live value and a live value without an account both count as no account chosen.
    if (accounts.live.value?.account == null) {
        _events.send(TradeEvent.ChooseAccount)
        return
    }

    // The lot text comes from the chosen lots, falling back to the page's default volume and rules.
    val card = LotCard.state(chosenLots.value, page.defaultVolume, page.volumeRules)
    _events.send(TradeEvent.OpenNewOrder(symbol, card.text, true, type, price))
}
