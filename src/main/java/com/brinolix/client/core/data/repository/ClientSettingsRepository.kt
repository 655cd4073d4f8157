/*
 * Keeps the signed-in account's client settings in one in-memory state flow, loading them from the
 * API and publishing saved edits. A session collector started at construction drives the cache: it
 * loads on sign-in and clears it on sign-out. Edits are shown optimistically, then replaced by the
 * server's reply or rolled back. A shared generation counter lets a fetch write its result only if
 * no other write happened while it was in flight.
 */
package com.brinolix.client.core.data.repository

import com.brinolix.client.core.model.ClientSettingsDto
import com.brinolix.client.core.model.UpdateClientSettingsRequest
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.api.MeApi
import com.brinolix.client.core.network.apiCall
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * The single owner of the account's [ClientSettingsDto].
 *
 * A [StateFlow] holds exactly one current value, replays it to every collector
 * and is conflated. One source also means an edit propagates everywhere it is
 * observed.
 *
 * A failed write rolls back ([update]) to the snapshot taken before it.
 *
 * ### Concurrency
 *
 * Two failure modes, both closed with a write-generation counter:
 *  1. a re-[refresh] resolving after, and overwriting, a newer edit;
 *  2. a *failed* update rolling back to a snapshot taken before a pending [refresh].
 *
 * ### Cache boundary
 *
 * In memory only; the value is refetched on sign-in and cleared on sign-out.
 */
@Singleton
class ClientSettingsRepository @Inject constructor(
    private val meApi: MeApi,
    private val json: Json,
    sessionRepository: SessionRepository,
    private val scope: CoroutineScope,
) {
    private val _settings = MutableStateFlow<ClientSettingsDto?>(null)
    val settings: StateFlow<ClientSettingsDto?> = _settings.asStateFlow()

    /**
     * Has no replay, so only current collectors see a save event.
     */
    private val _saved = MutableSharedFlow<SavedSettings>(extraBufferCapacity = 8)
    val saved: SharedFlow<SavedSettings> = _saved.asSharedFlow()

    /** Write generation: bumped by every operation that replaces the cached value. */
    private val writes = AtomicLong()

    init {
        scope.launch {
            // Sign-in state can repeat, so only changes are passed on. A change of state cancels a
            // refresh that is still running.
            sessionRepository.isSignedIn().distinctUntilChanged().collectLatest { signedIn ->
                if (signedIn) {
                    refresh()
                } else {
                    // Bumping the counter first means any refresh already in flight sees a new
                    // generation and cannot refill the cache after sign-out.
                    writes.incrementAndGet()
                    _settings.value = null
                }
            }
        }
    }

    suspend fun refresh(): ApiResult<ClientSettingsDto> {
        // Example: if the counter reads 3 here and an update bumps it to 4 before the response,
        // the check below fails and the fetched value is dropped.
        val startedAt = writes.get()
        val result = apiCall(json) { meApi.settings() }
        // Monotonic: write only if no newer operation has landed since.
        if (result is ApiResult.Success && writes.get() == startedAt) {
            _settings.value = result.data
        }
        return result
    }

    suspend fun update(
        request: UpdateClientSettingsRequest,
        optimistic: (ClientSettingsDto) -> ClientSettingsDto,
    ): ApiResult<ClientSettingsDto> {
        // Makes any refresh that started before this edit discard its result.
        val generation = writes.incrementAndGet()
        val previous = _settings.value
        // Never fabricate a cache: with no loaded value there is no snapshot to
        // roll back to, so we cannot apply an edit on top of "nothing".
        if (previous != null) _settings.value = optimistic(previous)

        // The raw ApiResult is returned; callers map their own errors.
        val result = apiCall(json) { meApi.updateSettings(request) }

        // A refresh that started after the first bump would still match the counter. This second
        // bump makes it discard its result. If another write landed meanwhile, the cache is left to it.
        if (writes.compareAndSet(generation, generation + 1)) {
            // If nothing was loaded before the edit, a failure leaves the cache null.
            _settings.value = when (result) {
                is ApiResult.Success -> result.data
                // Roll back to the snapshot taken above.
                is ApiResult.Failure -> previous
            }
        }
        // Emitted after the cache is confirmed.
        if (result is ApiResult.Success) {
            // This call never suspends. The event is dropped if eight events are already buffered
            // for slow collectors.
            _saved.tryEmit(SavedSettings(before = previous, after = result.data))
        }
        return result
    }

    private companion object {
        const val SAVED_BUFFER = 8
    }
}
