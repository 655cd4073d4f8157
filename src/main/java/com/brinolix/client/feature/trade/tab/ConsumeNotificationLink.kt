/*
 * Handles a notification link by selecting the account, waiting for the live account to sync, and
 * then opening the linked position or order.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.feature.trade.order.TradeEvent
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first

private suspend fun TradeViewModel.consumeNotificationLink(accountId: String?, positionId: String?, orderId: String?) {
    if (accountId != null) accounts.select(accountId)
    // With no position or order id, selecting the account is all that is needed.
    if (positionId == null && orderId == null) return
    // Wait for the live account to be synced, giving up after 15 seconds.
    val live = withTimeoutOrNull(15_000) {
        accounts.live.first { it != null && it.synced }
    } ?: return
    // If both ids are given and the position exists, the position wins; an id absent from the live
    // account sends no event.
    when {
        positionId != null && live.positions.any { it.id == positionId } ->
            _events.send(TradeEvent.OpenPosition(positionId))
        orderId != null && live.orders.any { it.id == orderId } ->
            _events.send(TradeEvent.OpenOrder(orderId))
    }
}
