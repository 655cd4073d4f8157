/*
 * Loads one legal document chosen by the navigation route's slug and lets the user accept it. Load
 * and accept write to a private state flow. That flow is combined with the profile stream, so the
 * pending flag is recomputed whenever either the document or the profile changes. Loading starts
 * at construction and can be called again to retry.
 */
package com.brinolix.client.feature.profile.legal

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.profile.data.AccountRepository
import com.brinolix.client.feature.profile.data.ProfileRepository
import com.brinolix.client.feature.profile.navigation.LegalDocumentRoute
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
 * One legal document (read or consent). The `slug` nav arg loads the doc; [pending] reflects
 * whether the loaded document is in the user's pending consent list.
 */
@HiltViewModel
class LegalDocumentViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val accountRepository: AccountRepository,
    profileRepository: ProfileRepository,
) : ViewModel() {

    /**
     * Read once from the typed route; every load uses this same slug.
     */
    private val slug: String = savedStateHandle.toRoute<LegalDocumentRoute>().slug

    /**
     * Only load and accept write here; any pending value it holds is overwritten by the combine
     * below.
     */
    private val local = MutableStateFlow(LegalDocumentUiState())
    val uiState: StateFlow<LegalDocumentUiState> = local
        .combine(profileRepository.me) { state, me ->
            val id = state.document?.id
            // False until a document has loaded, and false when the profile, its flags or its
            // pending list is null; for example, id a with pending ids [a, b] gives true.
            val pending = id != null && me?.flags?.pendingConsentDocumentIds?.contains(id) ?: false
            state.copy(pending = pending)
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), LegalDocumentUiState())

    init { load() }

    fun load() {
        viewModelScope.launch {
            // Clearing the error first lets a retry show the loading state instead of the previous
            // failure.
            local.update { it.copy(loading = true, error = null) }
            when (val result = accountRepository.legalDocument(slug)) {
                is ApiResult.Success -> local.update { it.copy(document = result.data, loading = false) }
                is ApiResult.Failure -> local.update { it.copy(loading = false, error = result.toUiText()) }
            }
        }
    }

    fun accept() {
        // Returns without a request until a document has loaded; later taps are dropped while an
        // accept is still running.
        val document = local.value.document ?: return
        if (local.value.accepting) return
        viewModelScope.launch {
            local.update { it.copy(accepting = true, error = null) }
            val result = accountRepository.acceptLegalDocument(document.id)
            // A success only clears the error; pending changes only when the profile stream emits
            // updated flags.
            local.update { it.copy(accepting = false, error = (result as? ApiResult.Failure)?.toUiText()) }
        }
    }

    /**
     * Keeps upstream collection alive for five seconds after the last subscriber leaves before
     * stopping it.
     */
    private companion object { const val STOP_TIMEOUT_MS = 5_000L }
}
