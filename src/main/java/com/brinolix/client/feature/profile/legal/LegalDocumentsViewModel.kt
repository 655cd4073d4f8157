/*
 * Builds the legal documents screen state by merging locally loaded documents, loading and error
 * flags and config with the current profile's pending-consent document ids. refresh fetches
 * documents and config concurrently and reloads the profile, whose changes arrive through the
 * combined stream.
 */
package com.brinolix.client.feature.profile.legal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.profile.data.AccountRepository
import com.brinolix.client.feature.profile.data.ProfileRepository
import com.brinolix.client.feature.profile.ui.toUiText
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class LegalDocumentsViewModel @Inject constructor(
    private val accountRepository: AccountRepository,
    private val profileRepository: ProfileRepository,
) : ViewModel() {

    private val local = MutableStateFlow(LegalDocumentsUiState())

    /**
     * Pending ids are always overwritten from the latest profile, and a null profile gives an
     * empty set.
     */
    val uiState: StateFlow<LegalDocumentsUiState> =
        combine(local, profileRepository.me) { ui, profile ->
            ui.copy(pendingIds = profile?.flags?.pendingConsentDocumentIds.orEmpty().toSet())
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), LegalDocumentsUiState())

    fun refresh() {
        viewModelScope.launch {
            // The loading flag is set only when no documents are held yet, so a repeat refresh
            // keeps the existing list visible.
            local.update { it.copy(loading = it.documents.isEmpty(), error = null) }
            // Its result reaches the state only through profileRepository.me, not through local.
            launch { profileRepository.refreshMe() }
            val config = async { profileRepository.appConfig() }
            val docs = accountRepository.legalDocuments()
            local.update {
                when (docs) {
                    is ApiResult.Success -> it.copy(loading = false, documents = docs.data)
                    is ApiResult.Failure -> it.copy(loading = false, error = docs.toUiText())
                }
            }
            // A failed config fetch leaves the previous config in place with no error shown.
            val appConfig = config.await()
            if (appConfig is ApiResult.Success) {
                local.update { it.copy(config = appConfig.data) }
            }
        }
    }

    private companion object {
        const val STOP_TIMEOUT_MS = 5_000L
    }
}
