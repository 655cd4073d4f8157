/*
 * Keeps an in-memory list of price alerts in sync with the server and exposes it as a StateFlow.
 * Signing in triggers a full fetch, and each realtime resync triggers another; signing out empties
 * the list. Create, update and delete call the API first and change the local list only when the
 * call succeeds. Triggered-alert events from the realtime stream are merged into the list and fire
 * an alert vibration. Every local change goes through refresh, upsert or the delete filter.
 */
package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.core.model.CreatePriceAlertRequest
import com.brinolix.client.core.model.PriceAlertDto
import com.brinolix.client.core.model.PriceAlertStatus
import com.brinolix.client.core.model.UpdatePriceAlertRequest
import com.brinolix.client.core.model.ws.WsChannelEvent
import com.brinolix.client.core.model.ws.WsEventPayload
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.api.PriceAlertsApi
import com.brinolix.client.core.network.ws.RealtimeClient
import com.brinolix.client.feature.trade.journal.FeedbackKind
import com.brinolix.client.feature.trade.journal.FeedbackVibration

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

@Singleton
class PriceAlertRepository @Inject constructor(
    private val api: PriceAlertsApi,
    private val json: Json,
    realtimeClient: RealtimeClient,
    sessionRepository: SessionRepository,
    private val vibration: FeedbackVibration,
    scope: CoroutineScope,
) {
    /**
     * Single source for alerts; writers replace it whole or through update, so collectors always
     * see a complete list.
     */
    private val _alerts = MutableStateFlow<List<PriceAlertDto>>(emptyList())
    val alerts: StateFlow<List<PriceAlertDto>> = _alerts.asStateFlow()

    init {
        scope.launch {
            // collectLatest cancels the inner resync collection when the sign-in state flips,
            // because that collect never returns on its own while signed in.
            sessionRepository.isSignedIn.distinctUntilChanged().collectLatest { signedIn ->
                if (signedIn) {
                    refresh()
                    // Re-fetch on every realtime resync until the session changes.
                    realtimeClient.resyncs.collect { refresh() }
                } else {
                    // Clears the list on sign-out so a later session never sees the previous
                    // user's alerts.
                    _alerts.value = emptyList()
                }
            }
        }
        scope.launch {
            // Events that are not a known PriceAlertTriggered payload are skipped by the early
            // return.
            realtimeClient.events.collect { event ->
                val triggered = (event as? WsChannelEvent.Known)?.payload as? WsEventPayload.PriceAlertTriggered
                    ?: return@collect
                upsert(triggered.alert)
                // Vibrates after the list is updated, so observers already hold the triggered
                // alert.
                vibration.vibrate(FeedbackKind.ALERT)
            }
        }
    }

    /**
     * distinctUntilChanged holds back emissions when a change to another symbol's alerts leaves
     * this filtered list equal to the last one.
     */
    fun activeFor(symbol: String): Flow<List<PriceAlertDto>> =
        alerts.map { all ->
            all.filter { it.symbol == symbol && it.status == PriceAlertStatus.ACTIVE }
        }.distinctUntilChanged()

    /**
     * Replaces the whole list with the first page of at most 100 items; on failure the current
     * list stays and the failure is returned.
     */
    suspend fun refresh(): ApiResult<Unit> =
        when (val result = apiCall(json) { api.alerts(pageSize = 100) }) {
            is ApiResult.Success -> {
                _alerts.value = result.data.items
                ApiResult.Success(Unit)
            }
            is ApiResult.Failure -> result
        }

    suspend fun create(request: CreatePriceAlertRequest): ApiResult<PriceAlertDto> {
        val result = apiCall(json) { api.create(request) }
        if (result is ApiResult.Success) upsert(result.data)
        return result
    }

    suspend fun update(id: String, request: UpdatePriceAlertRequest): ApiResult<PriceAlertDto> {
        val result = apiCall(json) { api.update(id, request) }
        if (result is ApiResult.Success) upsert(result.data)
        return result
    }

    /**
     * Sends a create request with the given alert's fields, so the returned alert is merged into
     * the list just like a new one.
     */
    suspend fun restore(alert: PriceAlertDto): ApiResult<PriceAlertDto> =
        create(
            CreatePriceAlertRequest(
                symbol = alert.symbol,
                condition = alert.condition,
                priceSide = alert.priceSide,
                targetPrice = alert.targetPrice,
                note = alert.note,
                expiresAt = alert.expiresAt,
            ),
        )

    suspend fun delete(id: String): ApiResult<Unit> {
        val result = apiCall(json) { api.delete(id) }
        if (result is ApiResult.Success) {
            // The local list changes only after the server confirms the delete.
            _alerts.update { current -> current.filterNot { it.id == id } }
        }
        return result
    }

    /**
     * Drops any entry with the same id, adds the new alert, then sorts ACTIVE alerts first and
     * newest createdAt first within each group; for example, an active older alert still ends up
     * above a newer inactive one.
     */
    private fun upsert(alert: PriceAlertDto) {
        _alerts.update { current ->
            val filtered = current.filterNot { it.id == alert.id }
            (listOf(alert) + filtered).sortedWith(
                compareBy<PriceAlertDto> { it.status != PriceAlertStatus.ACTIVE }
                    .thenByDescending { it.createdAt },
            )
        }
    }
}
