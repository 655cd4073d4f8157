/*
 * Keeps one in-memory copy of the signed-in user's profile in a state flow and replaces it with
 * the server's response after each successful call. Three collectors started at construction clear
 * the copy on sign-out and reload it from realtime notifications and resyncs. The countries list
 * is fetched once, sorted by name and kept when non-empty. App config is fetched fresh on every
 * call.
 */
package com.brinolix.client.feature.profile.data

import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.core.model.AppConfigDto
import com.brinolix.client.core.model.CountryDto
import com.brinolix.client.core.model.MeDto
import com.brinolix.client.core.model.NotificationType
import com.brinolix.client.core.model.SetAvatarRequest
import com.brinolix.client.core.model.UpdateProfileRequest
import com.brinolix.client.core.model.ws.WsChannelEvent
import com.brinolix.client.core.model.ws.WsEventPayload
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.map
import com.brinolix.client.core.network.onSuccess
import com.brinolix.client.core.network.api.MeApi
import com.brinolix.client.core.network.api.MetaApi
import com.brinolix.client.core.network.ws.RealtimeClient

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.serialization.json.Json

/**
 * Owns the signed-in user's profile (`/me`) and app configuration/meta.
 * Cached in memory only.
 */
@Singleton
class ProfileRepository @Inject constructor(
    private val meApi: MeApi,
    private val metaApi: MetaApi,
    private val json: Json,
    sessionRepository: SessionRepository,
    realtimeClient: RealtimeClient,
    scope: CoroutineScope,
) {
    /**
     * Null means no profile is loaded. The collectors below and every successful API call write
     * it.
     */
    private val _me = MutableStateFlow<MeDto?>(null)
    val me: StateFlow<MeDto?> = _me.asStateFlow()

    init {
        // When the session reports signed out, drop the cached profile.
        scope.launch {
            // A signed-in value leaves the cache as it is, so loading the profile is up to
            // callers.
            sessionRepository.isSignedIn().distinctUntilChanged().collect { signedIn ->
                if (!signedIn) _me.value = null
            }
        }
        // Refresh `/me` on KYC and security notifications.
        scope.launch {
            realtimeClient.events.collect { event ->
                val payload = (event as? WsChannelEvent.Known)?.payload
                if (payload is WsEventPayload.NotificationCreated &&
                    payload.notification.type in PROFILE_TYPES
                ) {
                    // The result is ignored here, so a failed reload keeps the previous profile.
                    refreshMe()
                }
            }
        }
        // After a realtime resync, reload the profile if one is cached.
        scope.launch {
            // Resyncs while the cache is empty are ignored, so a signed-out state is not filled
            // again.
            realtimeClient.resyncs.collect { if (_me.value != null) refreshMe() }
        }
    }

    /** Reloads `/me` from the backend. */
    suspend fun refreshMe(): ApiResult<MeDto> {
        val result = apiCall(json) { meApi.me() }
        // On failure the cached profile stays as it was, and the result is returned for the caller
        // to handle.
        result.onSuccess { _me.value = it }
        return result
    }

    /** Publishes a `/me` snapshot to the cache. */
    fun publish(me: MeDto) {
        _me.value = me
    }

    suspend fun updateProfile(request: UpdateProfileRequest): ApiResult<MeDto> {
        val result = apiCall(json) { meApi.updateProfile(request) }
        result.onSuccess { _me.value = it }
        return result
    }

    suspend fun setAvatar(fileId: String): ApiResult<MeDto> {
        val result = apiCall(json) { meApi.setAvatar(SetAvatarRequest(fileId)) }
        result.onSuccess { _me.value = it }
        return result
    }

    suspend fun removeAvatar(): ApiResult<MeDto> {
        val result = apiCall(json) { meApi.removeAvatar() }
        result.onSuccess { _me.value = it }
        return result
    }

    /**
     * Nothing is cached, so each call reaches the backend.
     */
    suspend fun appConfig(): ApiResult<AppConfigDto> = apiCall(json) { metaApi.config() }

    /**
     * Stays null until a non-empty, sorted list has been fetched.
     */
    private var countriesCache: List<CountryDto>? = null

    suspend fun countries(): ApiResult<List<CountryDto>> {
        // Once set, the list is served without a network call for the life of this singleton, and
        // signing out does not clear it.
        countriesCache?.let { return ApiResult.Success(it) }
        return apiCall(json) { metaApi.countries() }.map { list ->
            list.sortedBy { it.name }.also {
                // An empty response is returned but not stored, so the next call fetches again.
                if (it.isNotEmpty()) countriesCache = it
            }
        }
    }

    private companion object {
        val PROFILE_TYPES = setOf(NotificationType.KYC, NotificationType.SECURITY)
    }
}
