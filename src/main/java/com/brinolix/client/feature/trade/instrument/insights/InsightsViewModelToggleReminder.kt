/*
 * Deletes or sets the reminder for one economic event and turns both outcomes into a result
 * holding the new minutes, null after a delete. It patches that event in a ready events list,
 * clears its busy mark and reports any failure as a message.
 */
package com.brinolix.client.feature.trade.instrument.insights

import com.brinolix.client.core.model.EconomicEventDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.ui.TradeMessage
import kotlinx.coroutines.flow.update

internal suspend fun InsightsViewModel.applyReminder(remove: Boolean, event: EconomicEventDto) {
    val result = if (remove) {
        // A successful delete carries no minutes, so it becomes Success(null) to match the set
        // branch's type.
        when (val r = source.deleteReminder(event.id)) {
            is ApiResult.Success -> ApiResult.Success<Int?>(null)

            is ApiResult.Failure -> r
        }
    } else {
        when (val r = source.setReminder(event.id, REMINDER_MINUTES)) {
            is ApiResult.Success -> ApiResult.Success(r.data.reminderMinutesBefore)
            is ApiResult.Failure -> r
        }
    }
    // On success only a Ready list is patched, matched by id; a Loading or Failed list stays
    // unchanged.
    _state.update { state ->
        val events = when (result) {
            is ApiResult.Success -> (state.events as? Loadable.Ready)?.let { ready ->
                Loadable.Ready(
                    ready.data.map { if (it.id == event.id) it.copy(reminderMinutesBefore = result.data) else it },
                )
            } ?: state.events

            // A failed write leaves the events unchanged.
            is ApiResult.Failure -> state.events
        }
        // The busy mark is dropped on success and failure alike, so the event can be toggled
        // again.
        state.copy(events = events, reminderBusy = state.reminderBusy - event.id)
    }
    if (result is ApiResult.Failure) _messages.send(TradeMessage.Failed(TradeError.of(result)))
}

/** Default remind-before window written to the server, in minutes. */
private const val REMINDER_MINUTES = 15
