/*
 * Folds each incoming payload into a new LiveAccount copy and never mutates the input, so callers
 * replace their held state with the result of each call. reduce dispatches on payload type and
 * routes single-item changes through withPosition, withOrder and withoutPosition, which can also
 * be called directly. Delta frames are applied whether or not synced is set.
 */
package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.model.OrderDto
import com.brinolix.client.core.model.OrderStatus
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.core.model.PositionStatus
import com.brinolix.client.core.model.ws.WsEventPayload

/**
 * Pure reducer from typed WS payloads onto [LiveAccount]. Only **open** positions and
 * **pending** orders are kept. Snapshot frames replace the account, positions and orders;
 * delta frames patch them. Position and order updates for other accounts are ignored.
 */
object LiveAccountReducer {

    /**
     * Payload kinds not listed fall to else and return the same state unchanged.
     */
    fun reduce(state: LiveAccount, payload: WsEventPayload): LiveAccount = when (payload) {
        is WsEventPayload.AccountSnapshot -> state.copy(
            account = payload.account,
            positions = payload.positions.filter { it.status == PositionStatus.OPEN }.newestFirst(),
            orders = payload.orders.filter { it.status == OrderStatus.PENDING }.newestOrdersFirst(),
            synced = true,
        )
        is WsEventPayload.AccountSummary -> {
            // Live summary + price/P&L patches for positions still held.
            val live = payload.positions.associateBy { it.positionId }
            // Only positions already held are patched; summary entries for unknown ids never add
            // positions, and held ids missing from the summary keep their old values.
            state.copy(
                account = state.account.copy(summary = payload.summary),
                positions = state.positions.map { pos ->
                    val p = live[pos.id] ?: return@map pos
                    // Only price, swap and profit change here, so status and other fields stay as
                    // last set.
                    pos.copy(currentPrice = p.currentPrice, swap = p.swap, profit = p.profit)
                },
            )
        }
        is WsEventPayload.AccountUpdated -> state.copy(account = payload.account)
        is WsEventPayload.OrderUpdated -> withOrder(state, payload.order)
        is WsEventPayload.PositionChanged -> withPosition(state, payload.position)
        is WsEventPayload.PositionClosed -> withoutPosition(state, payload.position.id)
        is WsEventPayload.MarginCall -> state.copy(
            account = state.account.copy(summary = payload.summary),
            riskAlert = RiskAlert.MarginCall(payload.summary.marginLevel),
        )
        is WsEventPayload.StopOut -> state.copy(
            account = state.account.copy(summary = payload.summary),
            positions = state.positions.filterNot { it.id in payload.closedPositionIds },
            riskAlert = RiskAlert.StopOut(payload.closedPositionIds.size),
        )
        else -> state
    }

    fun withPosition(state: LiveAccount, position: PositionDto): LiveAccount {
        // A position of another account returns the same state instance.
        if (position.accountId != state.account.id) return state
        // A non-open status removes that id instead of storing it, even if it was never held.
        if (position.status != PositionStatus.OPEN) return withoutPosition(state, position.id)
        // A new position goes to the top of the list.
        val others = state.positions.filterNot { it.id == position.id }
        // A smaller size means the id was present: with held [A, B] and B updated, others is [A],
        // so B is replaced in place and keeps its slot.
        val exists = others.size != state.positions.size
        val next = if (exists) state.positions.map { if (it.id == position.id) position else it }
        else listOf(position) + state.positions
        return state.copy(positions = next)
    }

    /**
     * Removing an absent id still yields a copy with an equal list.
     */
    fun withoutPosition(state: LiveAccount, positionId: String): LiveAccount =
        state.copy(positions = state.positions.filterNot { it.id == positionId })

    fun withOrder(state: LiveAccount, order: OrderDto): LiveAccount {
        if (order.accountId != state.account.id) return state
        // rest is built first so a non-pending order can be dropped by returning it directly.
        val rest = state.orders.filterNot { it.id == order.id }
        if (order.status != OrderStatus.PENDING) return state.copy(orders = rest)
        // Replacing in place keeps order, and only new ids are prepended, so after a snapshot the
        // list is ordered by arrival rather than by createdAt.
        val exists = rest.size != state.orders.size
        val next = if (exists) state.orders.map { if (it.id == order.id) order else it }
        else listOf(order) + state.orders // a new pending order goes first
        return state.copy(orders = next)
    }

    // Newest first: positions by openedAt, pending orders by createdAt.
    private fun List<PositionDto>.newestFirst() = sortedByDescending { it.openedAt }
    /**
     * Used only for snapshots; the sort is stable, so equal timestamps keep payload order.
     */
    private fun List<OrderDto>.newestOrdersFirst() = sortedByDescending { it.createdAt }
}
