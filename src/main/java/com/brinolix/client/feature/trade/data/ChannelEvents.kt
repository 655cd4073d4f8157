package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.model.ws.WsChannelEvent

/**
 * Collects realtime events only for [channel]; any other channel or event type is ignored.
 */
internal suspend fun TradeAccountRepository.collectEvents(channel: String, accountId: String) {
    // Suspends until the events flow ends or the calling coroutine is cancelled.
    realtimeClient.events.collect { ev ->
        if (ev is WsChannelEvent.Known && ev.channel == channel) onEvent(accountId, ev.payload)
    }
}
