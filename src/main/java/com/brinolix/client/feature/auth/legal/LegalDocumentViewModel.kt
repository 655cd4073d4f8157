/*
 * Loads the legal document named by the route's slug for reading during sign-up. load runs at
 * construction and again on retry; a failure keeps the screen on its error until the next load.
 */
package com.brinolix.client.feature.auth.legal

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.auth.data.AuthRepository
import com.brinolix.client.feature.auth.flow.AuthLegalDocumentRoute
import com.brinolix.client.feature.auth.ui.toUiText
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** One legal document, read before an account exists. */
@HiltViewModel
class LegalDocumentViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val authRepository: AuthRepository,
) : ViewModel() {

    private val slug: String = savedStateHandle.toRoute<AuthLegalDocumentRoute>().slug

    private val _uiState = MutableStateFlow(LegalDocumentUiState())
    val uiState: StateFlow<LegalDocumentUiState> = _uiState.asStateFlow()

    init { load() }

    /** Fetches the document; the screen shows its spinner while both fields are null. */
    fun load() {
        _uiState.value = LegalDocumentUiState()
        viewModelScope.launch {
            _uiState.value = when (val result = authRepository.legalDocument(slug)) {
                is ApiResult.Success -> LegalDocumentUiState(document = result.data)
                is ApiResult.Failure -> LegalDocumentUiState(error = result.toUiText())
            }
        }
    }
}
