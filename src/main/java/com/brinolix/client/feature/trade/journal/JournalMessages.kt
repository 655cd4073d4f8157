/*
 * Turns trading requests, server answers, account-stream payloads and connection-state changes
 * into journal entries. Each entry carries a level, a message, and optionally a sound, a source
 * and a dedupe key. Answers and stream events both go through orderOutcome and closeEvent, so a
 * fill or close gets the same wording and dedupe key whichever way it arrives. The only state is
 * ConnectionMemory. The caller must pass each memory returned by connection back into the next
 * call. Shared formatters name orders and positions, falling back to a shortened id when the DTO
 * is not at hand.
 */
package com.brinolix.client.feature.trade.journal

import com.brinolix.client.core.model.CloseAllPositionsResponse
import com.brinolix.client.core.model.ClosePositionResponse
import com.brinolix.client.core.model.ModifyOrderRequest
import com.brinolix.client.core.model.ModifyPositionRequest
import com.brinolix.client.core.model.OrderDto
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.OrderStatus
import com.brinolix.client.core.model.OrderType
import com.brinolix.client.core.model.Patch
import com.brinolix.client.core.model.PlaceOrderRequest
import com.brinolix.client.core.model.PlaceOrderResponse
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.core.model.PositionStatus
import com.brinolix.client.core.model.TradeReason
import com.brinolix.client.core.model.ws.WsEventPayload
import com.brinolix.client.core.network.ws.ConnectionState
import com.brinolix.client.feature.trade.data.TradeError

/**
 * Plain-language text for every trading fact the journal records.
 *
 * Pure functions: each one maps a request, an answer or a stream event to a
 * journal entry.
 */
internal object JournalMessages {

    /**
     * How many leading id characters are shown when only the id is known; an id "a1b2c3d4e5f6"
     * prints as "order a1b2c3d4".
     */
    private const val SHORT_ID = 8
    /**
     * Printed wherever a price, level or margin value is null.
     */
    private const val NONE = "none"

    // ---- Trade answers -----------------------------------------------------

    fun orderSent(request: PlaceOrderRequest): JournalEvent {
        val text = buildString {
            // For side BUY, type LIMIT, volume "0.10" and symbol "EURUSD" this starts the text as
            // "Buy limit 0.10 EURUSD".
            append("${orderName(request.side, request.type)} ${request.volume} ${request.symbol}")
            // The price is only reported for non-market orders.
            request.price?.takeIf { request.type != OrderType.MARKET }?.let {
                append(" at $it")
            }
            // levels gives an empty string when both levels are null, so nothing is added.
            append(levels(request.stopLoss, request.takeProfit))
            append(" sent")
        }
        return info(text)
    }

    /**
     * The order's status chooses the wording in orderOutcome, and a non-null position adds the
     * opened position number.
     */
    fun orderAnswer(response: PlaceOrderResponse): List<JournalEvent> =
        listOfNotNull(orderOutcome(response.order, response.position))

    /**
     * patches prints "no change" when both stop loss and take profit are Keep.
     */
    fun modifyPositionSent(
        position: PositionDto?,
        positionId: String,
        request: ModifyPositionRequest,
    ): JournalEvent = info(
        "Modify ${positionName(position, positionId)}: ${patches(request.stopLoss, request.takeProfit)} sent",
    )

    /**
     * Shows the levels in effect after the change, with none for a cleared level.
     */
    fun positionModified(position: PositionDto): JournalEvent =
        info("Position #${position.number} ${position.symbol} modified: SL ${position.stopLoss ?: NONE}, TP ${position.takeProfit ?: NONE}")

    fun closeSent(position: PositionDto?, positionId: String, volume: String?): JournalEvent {
        val whose = positionName(position, positionId)
        // A null volume means a full close; otherwise the text is, for example, "Close 0.05 of
        // position #12 Buy 0.10 EURUSD sent".
        return if (volume == null) info("Close $whose sent") else info("Close $volume of $whose sent")
    }

    /** Closing answers with the deal; it is worded as a close made by the client. */
    fun closed(response: ClosePositionResponse): JournalEvent =
        closeEvent(
            position = response.position,
            closedVolume = response.deal.volume,
            price = response.deal.price,
            profit = response.deal.profit,
            dealId = response.deal.id,
            reason = TradeReason.CLIENT,
        )

    fun reverseSent(position: PositionDto?, positionId: String): JournalEvent =
        info("Reverse ${positionName(position, positionId)} sent")

    fun closeAllSent(symbol: String?): JournalEvent =
        info(if (symbol == null) "Close all positions sent" else "Close all $symbol positions sent")

    /**
     * Each closed entry is worded through closed and comes first, followed by one error per
     * failure; two empty lists give an empty result.
     */
    fun closeAllAnswer(response: CloseAllPositionsResponse): List<JournalEvent> =
        response.closed.map(::closed) +
            response.failed.map { failure ->
                JournalEvent(
                    level = JournalLevel.ERROR,
                    message = "Position close rejected: ${failure.error.message} [${failure.error.code}]",
                    sound = OrderSound.REJECT,
                )
            }

    fun modifyOrderSent(order: OrderDto?, orderId: String, request: ModifyOrderRequest): JournalEvent {
        // Price and expiry are listed only when they are Patch.Set; a set expiry with a null value
        // is shown as GTC.
        val changes = buildList {
            (request.price as? Patch.Set)?.let { add("price ${it.value}") }
            patchText("SL", request.stopLoss)?.let(::add)
            patchText("TP", request.takeProfit)?.let(::add)
            (request.expiresAt as? Patch.Set)?.let { add("expiry ${it.value ?: "GTC"}") }
        }
        val whose = orderName(order, orderId)
        // With price set to 1.0850 and TP removed, this reads "Modify order ...: price 1.0850, TP
        // removed sent"; with every patch Keep it reads "no change".
        return info("Modify $whose: ${changes.joinToString(", ").ifEmpty { "no change" }} sent")
    }

    fun orderModified(order: OrderDto): JournalEvent =
        info(
            "Order #${order.number} ${orderName(order.side, order.type)} ${order.volume} ${order.symbol} " +
                "modified: price ${order.price ?: NONE}, SL ${order.stopLoss ?: NONE}, TP ${order.takeProfit ?: NONE}",
        )

    fun cancelSent(order: OrderDto?, orderId: String): JournalEvent =
        info("Cancel ${orderName(order, orderId)} sent")

    /**
     * orderUpdate reuses this event for a CANCELLED stream update, so both paths carry the same
     * "cancel:" key.
     */
    fun cancelled(order: OrderDto): JournalEvent =
        JournalEvent(
            level = JournalLevel.INFO,
            message = "Order #${order.number} ${orderName(order.side, order.type)} " +
                "${order.volume} ${order.symbol} cancelled",
            dedupeKey = "cancel:${order.id}",
        )

    /**
     * A Rejected error gets a bracketed code name only when the code is non-null; otherwise the
     * message ends after the text.
     */
    fun failed(error: TradeError): JournalEvent = when (error) {
        is TradeError.Rejected -> JournalEvent(
            level = JournalLevel.ERROR,
            message = "Request rejected: ${error.message}" + (error.code?.let { " [${it.name}]" } ?: ""),
            sound = OrderSound.REJECT,
        )
        // The server may still have received the request, so nothing positive is claimed.
        TradeError.Unconfirmed -> JournalEvent(
            level = JournalLevel.WARNING,
            message = "No answer from the server: the order may have been placed, check Trade before sending it again",
        )
        // A network failure and an unexpected answer are both errors with the reject sound, unlike
        // the unconfirmed case, which is a warning with no sound.
        TradeError.Network -> JournalEvent(
            level = JournalLevel.ERROR,
            message = "Request failed: no connection",
            sound = OrderSound.REJECT,
        )
        TradeError.Unexpected -> JournalEvent(
            level = JournalLevel.ERROR,
            message = "Request failed: unexpected answer from the server",
            sound = OrderSound.REJECT,
        )
    }

    // ---- Account stream ----------------------------------------------------

    fun accountEvent(payload: WsEventPayload): List<JournalEvent> = when (payload) {
        is WsEventPayload.OrderUpdated -> listOfNotNull(orderUpdate(payload.order))
        is WsEventPayload.PositionClosed ->
            listOf(
                closeEvent(
                    position = payload.position,
                    closedVolume = payload.deal.volume,
                    price = payload.deal.price,
                    profit = payload.deal.profit,
                    dealId = payload.deal.id,
                    reason = payload.position.closeReason ?: payload.deal.reason,
                ),
            )
        is WsEventPayload.MarginCall ->
            listOf(
                JournalEvent(
                    level = JournalLevel.WARNING,
                    message = "Margin call: margin level ${payload.summary.marginLevel?.let { "$it%" } ?: NONE}",
                ),
            )
        is WsEventPayload.StopOut ->
            listOf(
                JournalEvent(
                    level = JournalLevel.ERROR,
                    message = "Stop out: ${payload.closedPositionIds.size} position(s) closed",
                    sound = OrderSound.CLOSE,
                ),
            )
        // Other payloads are not journaled.
        else -> emptyList()
    }

    /**
     * A pending order reports every change under its own status: `EXPIRED` and
     * `CANCELLED` close it without a position, `FILLED` is announced as an
     * outcome, `REJECTED` explains the refusal, and `PENDING` is not journaled.
     */
    private fun orderUpdate(order: OrderDto): JournalEvent? = when (order.status) {
        // A non-market fill has no position here, so orderOutcome reports the order's fill price,
        // or none.
        OrderStatus.FILLED ->
            // Market fills are not reported from the order stream.
            if (order.type == OrderType.MARKET) null else orderOutcome(order, position = null)
        // Expiry from the stream uses an "expire:" key, while orderOutcome gives an EXPIRED order
        // a "reject:" key.
        OrderStatus.EXPIRED ->
            JournalEvent(
                level = JournalLevel.INFO,
                message = "Order #${order.number} ${orderName(order.side, order.type)} " +
                    "${order.volume} ${order.symbol} expired",
                dedupeKey = "expire:${order.id}",
            )
        OrderStatus.CANCELLED -> {
            val event = cancelled(order)
            // Only a client reason keeps the plain message; any other reason, including null,
            // appends " by the broker".
            if (order.reason == TradeReason.CLIENT) event
            else event.copy(message = "${event.message} by the broker")
        }
        // Uses the same wording and "reject:" key as a rejected direct answer.
        OrderStatus.REJECTED -> orderOutcome(order, position = null)
        OrderStatus.PENDING -> null
    }

    /**
     * Shared by orderAnswer and orderUpdate, so the same order yields the same message and dedupe
     * key from either source.
     */
    private fun orderOutcome(order: OrderDto, position: PositionDto?): JournalEvent = when (order.status) {
        OrderStatus.FILLED ->
            JournalEvent(
                level = JournalLevel.INFO,
                message = buildString {
                    append("Order #${order.number} ${orderName(order.side, order.type)} ${order.volume} ${order.symbol}")
                    // Falls back from the order's fill price to the position's open price, then to
                    // none.
                    append(" filled at ${order.fillPrice ?: position?.openPrice ?: NONE}")
                    // Only the direct answer can pass a position, so stream fills never mention
                    // one.
                    if (position != null) append(", position #${position.number} opened")
                },
                sound = OrderSound.FILL,
                dedupeKey = "fill:${order.id}",
            )
        // Worded, for example, as "Order #7 EURUSD not filled: expired", using the lowercased
        // status name.
        OrderStatus.EXPIRED, OrderStatus.CANCELLED ->
            JournalEvent(
                level = JournalLevel.WARNING,
                message = "Order #${order.number} ${order.symbol} not filled: ${order.status.name.lowercase()}",
                sound = OrderSound.REJECT,
                dedupeKey = "reject:${order.id}",
            )
        // reasonText turns a code such as "NO_MONEY" into "no money".
        OrderStatus.REJECTED ->
            JournalEvent(
                level = JournalLevel.ERROR,
                message = "Order #${order.number} ${orderName(order.side, order.type)} " +
                    "${order.volume} ${order.symbol} rejected: ${reasonText(order.rejectReason)}",
                sound = OrderSound.REJECT,
                dedupeKey = "reject:${order.id}",
            )
        // A still-pending answer means the order was accepted and now waits, so it is logged with
        // its entry price and any levels.
        OrderStatus.PENDING ->
            info(
                "Order #${order.number} placed: ${orderName(order.side, order.type)} " +
                    "${order.volume} ${order.symbol} at ${order.price ?: NONE}" +
                    levels(order.stopLoss, order.takeProfit),
            )
    }

    /**
     * Words a closing deal: the partial close (position still open), the full
     * close, stop loss, take profit and stop out differ only in wording.
     */
    private fun closeEvent(
        position: PositionDto,
        closedVolume: String?,
        price: String?,
        profit: String?,
        dealId: String?,
        reason: TradeReason?,
    ): JournalEvent {
        // If the position is still OPEN after the deal, only part of it was closed.
        val partial = position.status == PositionStatus.OPEN
        val cause = when (reason) {
            TradeReason.STOP_LOSS -> " by stop loss"
            TradeReason.TAKE_PROFIT -> " by take profit"
            TradeReason.STOP_OUT -> " by stop out"
            TradeReason.ADMIN -> " by the broker"
            // A client close or an unknown reason adds no cause, so it reads as a plain close.
            TradeReason.CLIENT, null -> ""
        }
        val what = if (partial) "partially closed (${closedVolume})" else "closed"
        // Only a stop out is a warning. The key is built from the deal id, so a close answer and a
        // later PositionClosed for the same deal share it. Example text: "Position #12 Sell EURUSD
        // closed by stop loss at 1.0810, profit -4.20".
        return JournalEvent(
            level = if (reason == TradeReason.STOP_OUT) JournalLevel.WARNING else JournalLevel.INFO,
            message = "Position #${position.number} ${sideName(position.side)} " +
                "${position.symbol} $what$cause at $price, profit $profit",
            sound = closeSound(reason),
            dedupeKey = "deal:$dealId",
        )
    }

    fun closeSound(reason: TradeReason?): OrderSound = when (reason) {
        // All stop-triggered closes share one sound, separate from manual or broker closes.
        TradeReason.STOP_LOSS, TradeReason.TAKE_PROFIT, TradeReason.STOP_OUT -> OrderSound.STOPS
        TradeReason.CLIENT, TradeReason.ADMIN, null -> OrderSound.CLOSE
    }

    // ---- Connection state --------------------------------------------------

    // Returns the updated memory and the event to journal, if any;
    // `Connecting` never produces an event.
    fun connection(
        memory: ConnectionMemory,
        state: ConnectionState,
    ): Pair<ConnectionMemory, JournalEvent?> = when (state) {
        is ConnectionState.Connected ->
            if (memory.connected) {
                // A repeated Connected while already connected is ignored.
                memory to null
            } else {
                // Starting from (false, false), the first Connected logs "Connected to the trading
                // server" with no sound. After a Reconnecting has set lost, the next Connected
                // logs "Connection restored" with the connect sound. The new memory is (true,
                // false) in both cases.
                ConnectionMemory(connected = true) to network(
                    level = JournalLevel.INFO,
                    message = if (memory.lost) "Connection restored" else "Connected to the trading server",
                    sound = if (memory.lost) OrderSound.CONNECT else null,
                )
            }
        is ConnectionState.Reconnecting ->
            if (memory.connected) {
                // The loss is logged once per drop; further Reconnecting states hit the branch
                // below and stay silent.
                memory.copy(connected = false, lost = true) to network(
                    level = JournalLevel.WARNING,
                    message = "Connection lost, reconnecting",
                    sound = OrderSound.DISCONNECT,
                )
            } else {
                // Already down, so repeated Reconnecting states add nothing.
                memory to null
            }
        ConnectionState.Idle ->
            if (memory.connected) {
                // Resetting the memory also clears lost, so the next Connected reads as a first
                // connection rather than a restore.
                ConnectionMemory() to network(JournalLevel.INFO, "Disconnected (app in the background)")
            } else {
                // No event when the link was already down.
                ConnectionMemory() to null
            }
        // Memory is passed through unchanged, so a loss recorded earlier still yields "Connection
        // restored" later.
        ConnectionState.Connecting -> memory to null
    }

    // ---- Shared formatting -------------------------------------------------

    fun sideName(side: OrderSide): String =
        if (side == OrderSide.BUY) "Buy" else "Sell"

    fun orderName(side: OrderSide, type: OrderType): String = when (type) {
        OrderType.LIMIT -> "${sideName(side)} limit"
        OrderType.STOP -> "${sideName(side)} stop"
        // Market orders put the side after the type, as in "Market order Sell".
        OrderType.MARKET -> "Market order ${sideName(side)}"
    }

    /**
     * Lowercases the code and turns underscores into spaces, so "MARKET_CLOSED" becomes "market
     * closed"; a null or blank code gives "unknown reason".
     */
    fun reasonText(code: String?): String =
        code?.lowercase()?.replace('_', ' ')?.takeIf { it.isNotBlank() } ?: "unknown reason"

    /**
     * With the DTO present, the name shows number, side, type, volume and symbol, as in "order #5
     * Buy limit 0.10 EURUSD".
     */
    private fun orderName(order: OrderDto?, orderId: String): String =
        if (order != null) {
            "order #${order.number} ${orderName(order.side, order.type)} ${order.volume} ${order.symbol}"
        } else {
            // Only the id is known: show its start.
            "order ${orderId.take(SHORT_ID)}"
        }

    /**
     * Same fallback rule as for orders: the full description when the DTO is known, else the
     * shortened id.
     */
    private fun positionName(position: PositionDto?, positionId: String): String =
        if (position != null) {
            "position #${position.number} ${sideName(position.side)} ${position.volume} ${position.symbol}"
        } else {
            "position ${positionId.take(SHORT_ID)}"
        }

    /** ", SL 1.0810, TP 1.0900" - only the levels that were actually set. */
    private fun levels(stopLoss: String?, takeProfit: String?): String = buildString {
        // Each level is prefixed by a comma, so the result appends directly after other text.
        if (stopLoss != null) append(", SL $stopLoss")
        if (takeProfit != null) append(", TP $takeProfit")
    }

    /** "SL 1.0810, TP removed", or "no change" when the patches are `Keep`. */
    private fun patches(stopLoss: Patch<String?>, takeProfit: Patch<String?>): String =
        listOfNotNull(patchText("SL", stopLoss), patchText("TP", takeProfit))
            .ifEmpty { listOf("no change") }
            .joinToString(", ")

    private fun patchText(name: String, patch: Patch<String?>): String? = when (patch) {
        // Keep yields nothing, so unchanged levels are left out of the list.
        Patch.Keep -> null
        is Patch.Set -> patch.value?.let { "$name $it" } ?: "$name removed"
    }

    /**
     * Only level and message are passed; every other field takes JournalEvent's defaults.
     */
    private fun info(message: String) = JournalEvent(JournalLevel.INFO, message)

    /**
     * Connection entries are tagged with the NETWORK source, unlike the trade entries built
     * elsewhere in this object.
     */
    private fun network(
        level: JournalLevel,
        message: String,
        sound: OrderSound? = null,
    ) = JournalEvent(level = level, message = message, source = JournalSource.NETWORK, sound = sound)

    /**
     * What the last [JournalMessages.connection] call knows about the link.
     */
    data class ConnectionMemory(val connected: Boolean = false, val lost: Boolean = false)
}
