package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.data.repository.ClientSettingsRepository
import com.brinolix.client.core.model.ClientSettingsDto
import com.brinolix.client.core.network.ApiResult
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Exposes the trading preferences derived from the settings held by [ClientSettingsRepository].
 */
@Singleton
class TradingSettingsRepository @Inject constructor(
    private val clientSettings: ClientSettingsRepository,
    scope: CoroutineScope,
) {
    /** The preferences, eagerly started in [scope]. */
    val preferences: StateFlow<TradingPreferences> = clientSettings.settings
        .map(TradingPreferences::of)
        .stateIn(scope, SharingStarted.Eagerly, TradingPreferences.of(clientSettings.settings.value))

    /** The current preferences without collecting. */
    fun current(): TradingPreferences = TradingPreferences.of(clientSettings.settings.value)

    /** Re-fetches the client settings. */
    suspend fun refresh(): ApiResult<ClientSettingsDto> = clientSettings.refresh()
}
