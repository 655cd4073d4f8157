/*
 * Drives the withdrawal detail screen for one withdrawal id taken from the navigation route. It
 * fetches that withdrawal, applies matching updates from the shared wallet event stream, and runs
 * cancellation, writing every result into one state flow exposed read-only. The UI calls onStart
 * when returning, cancel on user action and messageShown after showing a one-off message.
 */
package com.brinolix.client.feature.fund.withdraw

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute

import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.fund.data.FundsError
import com.brinolix.client.feature.fund.data.WalletEvent
import com.brinolix.client.feature.fund.data.WalletRepository
import com.brinolix.client.feature.fund.data.WithdrawalRepository
import com.brinolix.client.feature.fund.navigation.WithdrawalDetailRoute

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class WithdrawalDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val withdrawalRepository: WithdrawalRepository,
    private val walletRepository: WalletRepository,
) : ViewModel() {

    /**
     * Read once; every fetch, cancel and event filter uses this id.
     */
    private val withdrawalId = savedStateHandle.toRoute<WithdrawalDetailRoute>().withdrawalId

    private val _state = MutableStateFlow(WithdrawalDetailUiState())
    val state: StateFlow<WithdrawalDetailUiState> = _state.asStateFlow()

    init {
        refresh()
        // Live updates for this withdrawal arrive on the shared wallet event flow.
        viewModelScope.launch {
            walletRepository.events.collect { event ->
                when (event) {
                    is WalletEvent.Withdrawal ->
                        if (event.withdrawal.id == withdrawalId) {
                            // Clearing loadError lets a pushed update recover a screen whose last
                            // fetch failed.
                            _state.update { it.copy(withdrawal = event.withdrawal, loadError = null) }
                        }
                    // A resync triggers a refetch, but onStart skips it until a first load has
                    // succeeded.
                    WalletEvent.Resynced -> onStart()
                    else -> Unit
                }
            }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            // Loading is true only when nothing is shown yet, so the first call shows a loader
            // while later reloads keep the current withdrawal visible.
            _state.update { it.copy(loading = it.withdrawal == null, loadError = null) }
            when (val result = withdrawalRepository.withdrawal(withdrawalId)) {
                is ApiResult.Success ->
                    _state.update { it.copy(loading = false, withdrawal = result.data) }
                is ApiResult.Failure ->
                    _state.update { it.copy(loading = false, loadError = FundsError.of(result)) }
            }
        }
    }

    /** Reloads the withdrawal, but only once it has been loaded before. */
    fun onStart() {
        if (_state.value.withdrawal != null) refresh()
    }

    fun cancel() {
        // A repeat call while a cancel is already marked in flight is ignored.
        if (_state.value.cancelling) return
        viewModelScope.launch {
            _state.update { it.copy(cancelling = true) }
            when (val result = withdrawalRepository.cancel(withdrawalId)) {
                is ApiResult.Success -> {
                    _state.update {
                        it.copy(
                            cancelling = false,
                            withdrawal = result.data,
                            message = WithdrawalMessage.Cancelled,
                        )
                    }
                    // The withdrawal comes from the cancel response, so only the wallet repository
                    // is refreshed here.
                    walletRepository.refresh()
                }
                is ApiResult.Failure -> {
                    _state.update {
                        it.copy(
                            cancelling = false,
                            message = WithdrawalMessage.Failed(FundsError.of(result)),
                        )
                    }
                    // Reloads after a failed cancel so the shown status, and with it cancellable,
                    // matches the server.
                    refresh()
                }
            }
        }
    }

    /**
     * Clearing the message keeps it from being shown again when state is collected anew.
     */
    fun messageShown() = _state.update { it.copy(message = null) }
}
