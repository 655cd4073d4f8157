/*
 * Models the payloads of server-pushed websocket events, with one data class per event kind that
 * wraps the DTOs it carries. The sealed interface closes the set, so a `when` over a
 * WsEventPayload can be exhaustive without an else branch. Only the subclasses carry
 * @Serializable, so each payload goes through its own class's serializer. The classes share no
 * state, need no call order and expose only read-only properties.
 */
package com.brinolix.client.core.model.ws

import com.brinolix.client.core.model.AccountSummaryDto
import com.brinolix.client.core.model.ActorType
import com.brinolix.client.core.model.DealDto
import com.brinolix.client.core.model.DepositDto
import com.brinolix.client.core.model.NotificationDto
import com.brinolix.client.core.model.OrderDto
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.core.model.PriceAlertDto
import com.brinolix.client.core.model.SupportMessageDto
import com.brinolix.client.core.model.SupportTicketDto
import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.core.model.TransactionDto
import com.brinolix.client.core.model.WalletDto
import com.brinolix.client.core.model.WithdrawalDto
import kotlinx.serialization.Serializable

sealed interface WsEventPayload {

    @Serializable
    data class OrderUpdated(
        val order: OrderDto,
    ) : WsEventPayload

    @Serializable
    data class PositionChanged(
        val position: PositionDto,
    ) : WsEventPayload

    /**
     * Pairs the closed position with its DealDto in a single payload.
     */
    @Serializable
    data class PositionClosed(
        val position: PositionDto,
        val deal: DealDto,
    ) : WsEventPayload

    @Serializable
    data class AccountUpdated(
        val account: TradingAccountDto,
    ) : WsEventPayload

    /**
     * Unlike AccountUpdated, carries the complete position and order lists beside the account.
     */
    @Serializable
    data class AccountSnapshot(
        val account: TradingAccountDto,
        val positions: List<PositionDto>,
        val orders: List<OrderDto>,
    ) : WsEventPayload

    /**
     * positions uses PositionPnlDto, which is not among the imported model DTOs.
     */
    @Serializable
    data class AccountSummary(
        val summary: AccountSummaryDto,
        val positions: List<PositionPnlDto>,
    ) : WsEventPayload

    @Serializable
    data class MarginCall(
        val summary: AccountSummaryDto,
    ) : WsEventPayload

    /**
     * The positions closed by the stop-out are identified by id only, with no PositionDto values.
     */
    @Serializable
    data class StopOut(
        val summary: AccountSummaryDto,
        val closedPositionIds: List<String>,
    ) : WsEventPayload

    /**
     * Sends the unread count together with the new notification, while UnreadCount sends the count
     * alone.
     */
    @Serializable
    data class NotificationCreated(
        val notification: NotificationDto,
        val unreadCount: Int,
    ) : WsEventPayload

    @Serializable
    data class UnreadCount(
        val count: Int,
    ) : WsEventPayload

    @Serializable
    data class WalletUpdated(
        val wallet: WalletDto,
    ) : WsEventPayload

    @Serializable
    data class DepositUpdated(
        val deposit: DepositDto,
    ) : WsEventPayload

    @Serializable
    data class WithdrawalUpdated(
        val withdrawal: WithdrawalDto,
    ) : WsEventPayload

    @Serializable
    data class TransactionUpdated(
        val transaction: TransactionDto,
    ) : WsEventPayload

    @Serializable
    data class PriceAlertTriggered(
        val alert: PriceAlertDto,
    ) : WsEventPayload

    @Serializable
    data class TicketUpdated(
        val ticket: SupportTicketDto,
    ) : WsEventPayload

    @Serializable
    data class TicketMessage(
        val ticketId: String,
        val message: SupportMessageDto,
    ) : WsEventPayload

    /**
     * readAt stays a raw String, and no date parsing happens here.
     */
    @Serializable
    data class SupportMessagesRead(
        val ticketId: String,
        val readerType: ActorType,
        val readAt: String,
        val messageIds: List<String>,
    ) : WsEventPayload

    /**
     * Because staffId defaults to null, kotlinx.serialization accepts input without that field,
     * and with default settings encoding leaves out a null staffId.
     */
    @Serializable
    data class SupportTyping(
        val ticketId: String,
        val authorType: ActorType,
        val authorName: String,
        val staffId: String? = null,
    ) : WsEventPayload
}
