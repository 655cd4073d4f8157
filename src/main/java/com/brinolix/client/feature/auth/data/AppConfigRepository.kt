/*
 * Caches the last successful config fetch in two state flows that callers can observe or read
 * synchronously. refresh must run and succeed before isEnabled can return true; until then every
 * flag reads false and the client id stays null. Both flows are set together and only on success,
 * so they always describe the same fetched config.
 */
package com.brinolix.client.feature.auth.data

import com.brinolix.client.core.model.AppConfigDto
import com.brinolix.client.core.model.FeatureFlag
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.api.MetaApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json

/**
 * Holds the backend's runtime configuration — feature flags and the public
 * Google client id. A failed refresh keeps the last known values.
 */
@Singleton
class AppConfigRepository
    @Inject
    constructor(
        private val metaApi: MetaApi,
        private val json: Json,
    ) {
        // Null until the first successful refresh; only refresh writes it.
        private val _config = MutableStateFlow<AppConfigDto?>(null)
        val config: StateFlow<AppConfigDto?> = _config.asStateFlow()

        private val _googleClientId = MutableStateFlow<String?>(null)
        val googleClientId: StateFlow<String?> = _googleClientId.asStateFlow()

        /**
         * Fetches the backend config, preserving the previous values on
         * failure, and returns the result.
         */
        suspend fun refresh(): ApiResult<AppConfigDto> {
            val result = apiCall(json) { metaApi.config() }
            if (result is ApiResult.Success) {
                _config.value = result.data
                // Normalized here so observers never see a blank id: a value made only of spaces
                // becomes null, and padded text is trimmed.
                _googleClientId.value = googleClientIdOf(result.data)
            }
            return result
        }

        /** False until a config has been loaded, or when the flag is absent. */
        fun isEnabled(flag: FeatureFlag): Boolean = _config.value?.features?.get(flag) == true
    }

/**
 * Pulls a usable Google OAuth client id out of a fetched config. Blank or absent
 * values yield null.
 */
fun googleClientIdOf(config: AppConfigDto?): String? =
    config?.googleClientId?.trim()?.takeIf { it.isNotEmpty() }
