/*
 * Keeps the account-closure screen state in one StateFlow. load fetches the current closure status
 * on creation, the on* setters record form input, submit sends a closure request and cancelRequest
 * withdraws it and then reloads. Each network call sets its own busy flag, then writes either the
 * returned closure or an error text back into the state.
 */
package com.brinolix.client.feature.profile.closure

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.CloseAccountRequest
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.profile.data.AccountRepository
import com.brinolix.client.feature.profile.ui.toUiText
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class CloseAccountViewModel @Inject constructor(
    private val accountRepository: AccountRepository
) : ViewModel() {

    /**
     * All screen state lives here, and every change goes through update so that coroutines
     * finishing in any order only touch the fields they set.
     */
    private val _uiState = MutableStateFlow(CloseAccountUiState())
    val uiState: StateFlow<CloseAccountUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Clearing loadError first means a retry after a failure shows only the spinner.
            _uiState.update { it.copy(loading = true, loadError = null) }
            when (val result = accountRepository.closure()) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(loading = false, closure = result.data)
                }
                is ApiResult.Failure -> _uiState.update {
                    it.copy(loading = false, loadError = result.toUiText())
                }
            }
        }
    }

    fun onReason(reason: ClosureReason) {
        // Picking a reason or editing the confirmation drops any earlier submit error, since the
        // user is correcting their input.
        _uiState.update { it.copy(reason = reason, error = null) }
    }

    fun onComment(value: String) {
        // Longer text is cut, so 1200 typed characters keep only the first 1000.
        _uiState.update { it.copy(comment = value.take(MAX_COMMENT)) }
    }

    fun onDeleteData(value: Boolean) {
        _uiState.update { it.copy(deletePersonalData = value) }
    }

    fun onConfirmation(value: String) {
        _uiState.update { it.copy(confirmation = value, error = null) }
    }

    fun submit() {
        val state = _uiState.value
        // Does nothing unless a reason is chosen and the state reports canSubmit.
        val reason = state.reason ?: return
        if (!state.canSubmit) return

        viewModelScope.launch {
            _uiState.update { it.copy(submitting = true, error = null) }
            // Built from the snapshot read before launch, and a whitespace-only comment is sent as
            // null.
            val request = CloseAccountRequest(
                reason = reason.name,
                comment = state.comment.trim().ifEmpty { null },
                deletePersonalData = state.deletePersonalData
            )
            when (val result = accountRepository.requestClosure(request)) {
                is ApiResult.Success -> _uiState.update {
                    // Replaces the state with a fresh one holding only the returned closure, which
                    // clears the form inputs and flags.
                    CloseAccountUiState(closure = result.data, loading = false)
                }
                is ApiResult.Failure -> _uiState.update {
                    it.copy(submitting = false, error = result.toUiText())
                }
            }
        }
    }

    /** Пользователь отозвал заявку — обновляем экран, чтобы показать актуальное состояние. */
    fun cancelRequest() {
        // Ignores repeated taps while a cancel is already running.
        if (_uiState.value.cancelling) return
        viewModelScope.launch {
            _uiState.update { it.copy(cancelling = true, error = null) }
            when (val result = accountRepository.cancelClosure()) {
                is ApiResult.Success -> {
                    // cancelling is cleared before load starts its own loading cycle.
                    _uiState.update { it.copy(cancelling = false) }
                    load()
                }
                is ApiResult.Failure -> _uiState.update {
                    it.copy(cancelling = false, error = result.toUiText())
                }
            }
        }
    }

    private companion object {
        const val MAX_COMMENT = 1000
    }
}
