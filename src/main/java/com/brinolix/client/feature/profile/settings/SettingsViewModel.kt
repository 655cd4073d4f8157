/*
 * Feeds the settings screen by merging a local loading and error state with the repository's
 * settings flow. Construction starts a refresh right away. Each toggle sends the repository a
 * request built with just that one field, plus a function applying the same change to the current
 * settings. Failures from either path appear as error text in the local state.
 */
package com.brinolix.client.feature.profile.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.data.repository.ClientSettingsRepository
import com.brinolix.client.core.model.ClientSettingsDto
import com.brinolix.client.core.model.UpdateClientSettingsRequest
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.profile.ui.toUiText
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Настройки уведомлений. Источник — [ClientSettingsRepository.settings].
 * Переключение оптимистично обновляет отображение.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val clientSettings: ClientSettingsRepository,
) : ViewModel() {

    /**
     * Only loading and error matter here; uiState always replaces its settings field with the
     * repository's value.
     */
    private val local = MutableStateFlow(SettingsUiState())

    /**
     * The spinner shows only while nothing is cached: local loading true with settings present
     * yields false, so a refresh over cached data shows no spinner.
     */
    val uiState: StateFlow<SettingsUiState> = combine(local, clientSettings.settings) { ui, settings ->
        ui.copy(settings = settings, loading = ui.loading && settings == null)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), SettingsUiState())

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // Clearing the error first means a retry also hides an earlier toggle failure.
            local.update { it.copy(loading = true, error = null) }
            val result = clientSettings.refresh()
            // A non-Failure result casts to null, so success leaves error null.
            local.update { it.copy(loading = false, error = (result as? ApiResult.Failure)?.toUiText()) }
        }
    }

    fun setNotifyTrading(value: Boolean) =
        update(UpdateClientSettingsRequest(notifyTrading = value)) { it.copy(notifyTrading = value) }

    fun setNotifyPriceAlerts(value: Boolean) =
        update(UpdateClientSettingsRequest(notifyPriceAlerts = value)) { it.copy(notifyPriceAlerts = value) }

    fun setNotifyFunds(value: Boolean) =
        update(UpdateClientSettingsRequest(notifyFunds = value)) { it.copy(notifyFunds = value) }

    fun setNotifyNews(value: Boolean) =
        update(UpdateClientSettingsRequest(notifyNews = value)) { it.copy(notifyNews = value) }

    fun setNotifyEconomicEvents(value: Boolean) =
        update(UpdateClientSettingsRequest(notifyEconomicEvents = value)) {
            it.copy(notifyEconomicEvents = value)
        }

    fun setEmailMarketing(value: Boolean) =
        update(UpdateClientSettingsRequest(emailMarketing = value)) { it.copy(emailMarketing = value) }

    /**
     * Failures only set error text, which stays until the next refresh clears it.
     */
    private fun update(
        patch: UpdateClientSettingsRequest,
        optimistic: (ClientSettingsDto) -> ClientSettingsDto,
    ) {
        viewModelScope.launch {
            val result = clientSettings.update(patch, optimistic)
            if (result is ApiResult.Failure) {
                local.update { it.copy(error = result.toUiText()) }
            }
        }
    }

    private companion object {
        const val STOP_TIMEOUT_MS = 5_000L
    }
}
