/*
 * Turns a server event frame into a typed event: decode looks up the frame's event name in a fixed
 * table of payload serializers and uses that serializer to decode the frame data into Known,
 * keeping the channel and timestamp. Names missing from the table yield Unknown with only the
 * channel and event, so their data never reaches the JSON decoder.
 */
package com.brinolix.client.core.model.ws

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json

/**
 * WS domain event decoded from a server event frame.
 */
sealed interface WsChannelEvent {
    val channel: String
    val event: String

    data class Known(
        override val channel: String,
        override val event: String,
        val payload: WsEventPayload,
        val ts: Long,
    ) : WsChannelEvent

    /** Event whose name has no known payload type. */
    data class Unknown(override val channel: String, override val event: String) : WsChannelEvent

    companion object {
        /** Maps the event name to its typed payload; unmapped names decode to [Unknown]. */
        fun decode(json: Json, frame: WsServerFrame.Event): WsChannelEvent {
            // The lookup uses the exact, case-sensitive event name; "POSITION_OPENED" and
            // "POSITION_UPDATED" both resolve to the PositionChanged serializer, so callers must
            // read Known.event to tell them apart.
            val strategy: DeserializationStrategy<WsEventPayload>? = payloads[frame.event]
            if (strategy == null) return Unknown(frame.channel, frame.event)
            // If the payload is malformed for a known name, the decoding exception from
            // decodeFromJsonElement propagates to the caller and is not turned into Unknown.
            val payload = json.decodeFromJsonElement(strategy, frame.data)
            return Known(frame.channel, frame.event, payload, frame.ts)
        }

        /**
         * Adding an event name here is all decode needs to start producing Known for it; if a key
         * were repeated, mapOf would keep the last entry.
         */
        private val payloads: Map<String, DeserializationStrategy<WsEventPayload>> = mapOf(
            "SNAPSHOT" to WsEventPayload.AccountSnapshot.serializer(),
            "SUMMARY" to WsEventPayload.AccountSummary.serializer(),
            "ACCOUNT_UPDATED" to WsEventPayload.AccountUpdated.serializer(),
            "ORDER_UPDATED" to WsEventPayload.OrderUpdated.serializer(),
            "POSITION_OPENED" to WsEventPayload.PositionChanged.serializer(),
            "POSITION_UPDATED" to WsEventPayload.PositionChanged.serializer(),
            "POSITION_CLOSED" to WsEventPayload.PositionClosed.serializer(),
            "MARGIN_CALL" to WsEventPayload.MarginCall.serializer(),
            "STOP_OUT" to WsEventPayload.StopOut.serializer(),
            "WALLET_UPDATED" to WsEventPayload.WalletUpdated.serializer(),
            "TRANSACTION_UPDATED" to WsEventPayload.TransactionUpdated.serializer(),
            "DEPOSIT_UPDATED" to WsEventPayload.DepositUpdated.serializer(),
            "WITHDRAWAL_UPDATED" to WsEventPayload.WithdrawalUpdated.serializer(),
            "NOTIFICATION_CREATED" to WsEventPayload.NotificationCreated.serializer(),
            "UNREAD_COUNT" to WsEventPayload.UnreadCount.serializer(),
            "PRICE_ALERT_TRIGGERED" to WsEventPayload.PriceAlertTriggered.serializer(),
            "TICKET_UPDATED" to WsEventPayload.TicketUpdated.serializer(),
            "TICKET_MESSAGE" to WsEventPayload.TicketMessage.serializer(),
            "TYPING" to WsEventPayload.SupportTyping.serializer(),
            "MESSAGES_READ" to WsEventPayload.SupportMessagesRead.serializer(),
        )
    }
}
