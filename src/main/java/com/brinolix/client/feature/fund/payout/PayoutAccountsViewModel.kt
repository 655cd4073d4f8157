/*
 * Loads payout accounts from the repository and deletes them one at a time, publishing each step
 * as a new PayoutAccountsUiState. Both actions run in viewModelScope and change the single
 * MutableStateFlow through update, so each change is applied to the latest state and keeps the
 * other fields. A delete outcome stays in message until messageShown clears it, and the UI is
 * expected to call that after showing it.
 */
package com.brinolix.client.feature.fund.payout

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.fund.data.FundsError
import com.brinolix.client.feature.fund.data.PayoutAccountRepository

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Backs the payout-accounts destination: load the list and delete one.
 */
@HiltViewModel
class PayoutAccountsViewModel @Inject constructor(
    private val repository: PayoutAccountRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(PayoutAccountsUiState())
    /**
     * Read-only view for the UI; only this class writes _state.
     */
    val state: StateFlow<PayoutAccountsUiState> = _state.asStateFlow()

    fun refresh() {
        viewModelScope.launch {
            // Only show the loading state when there are no rows yet; otherwise the current list stays.
            _state.update { it.copy(loading = it.accounts.isEmpty(), error = null) }
            when (val result = repository.accounts()) {
                is ApiResult.Success -> _state.update {
                    it.copy(loading = false, accounts = result.data)
                }
                is ApiResult.Failure -> _state.update {
                    // The previous accounts stay in place, so the error can be shown over the old
                    // rows.
                    it.copy(loading = false, error = FundsError.of(result))
                }
            }
        }
    }

    /**
     * A call made while another delete is pending is dropped, not queued.
     */
    fun delete(payoutAccountId: String) {
        // Only one delete at a time.
        if (_state.value.deletingId != null) return
        viewModelScope.launch {
            _state.update { it.copy(deletingId = payoutAccountId) }
            // On success the row is removed locally by id, without a reload; deleting "b" from [a,
            // b, c] leaves [a, c].
            when (val result = repository.delete(payoutAccountId)) {
                is ApiResult.Success -> _state.update { state ->
                    state.copy(
                        deletingId = null,
                        accounts = state.accounts.filterNot { it.id == payoutAccountId },
                        message = PayoutMessage.Deleted,
                    )
                }
                is ApiResult.Failure -> _state.update {
                    it.copy(deletingId = null, message = PayoutMessage.Failed(FundsError.of(result)))
                }
            }
        }
    }

    /**
     * Clearing message stops the same delete result from being shown again when the state is
     * collected again.
     */
    fun messageShown() {
        _state.update { it.copy(message = null) }
    }
}
