/*
 * Exposes one transaction's detail state as a read-only StateFlow. refresh fetches the record
 * through TransactionRepository on viewModelScope, and a collector started in init patches it from
 * WalletRepository events. Both paths write the shared state through update, so whichever finishes
 * last wins.
 */
package com.brinolix.client.feature.fund.transactions

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute

import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.fund.data.FundsError
import com.brinolix.client.feature.fund.data.TransactionRepository
import com.brinolix.client.feature.fund.data.WalletEvent
import com.brinolix.client.feature.fund.data.WalletRepository
import com.brinolix.client.feature.fund.navigation.TransactionDetailRoute

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives one transaction's record: one fetch on open, live patches from
 * the wallet event stream, and a full refresh on a wallet resync once
 * the record has been loaded.
 */
@HiltViewModel
class TransactionDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val transactionRepository: TransactionRepository,
    walletRepository: WalletRepository,
) : ViewModel() {

    /**
     * Read once from the navigation route; every fetch and event match uses this id.
     */
    private val transactionId = savedStateHandle.toRoute<TransactionDetailRoute>().transactionId

    private val _state = MutableStateFlow(TransactionDetailUiState())
    val state = _state.asStateFlow()

    init {
        refresh()
        viewModelScope.launch {
            walletRepository.events.collect { event ->
                when {
                    event is WalletEvent.Transaction -> {
                        val t = event.transaction
                        // Events for other transactions are dropped; a match replaces the record
                        // without touching loading or error.
                        if (t.id == transactionId) _state.update { it.copy(transaction = t) }
                    }
                    // A resync refetches only once a record is shown, because before that the
                    // initial refresh is still responsible for loading.
                    event == WalletEvent.Resynced && _state.value.transaction != null -> refresh()
                    else -> Unit
                }
            }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            _state.update {
                // The spinner shows only while nothing is loaded, so a refresh keeps the current
                // record visible and clears the old error.
                it.copy(loading = it.transaction == null, error = null)
            }
            when (val result = transactionRepository.transaction(transactionId)) {
                is ApiResult.Success -> _state.update {
                    it.copy(loading = false, transaction = result.data)
                }
                is ApiResult.Failure -> _state.update {
                    // A failure keeps any record already loaded, so stale data and the error can
                    // show together.
                    it.copy(loading = false, error = FundsError.of(result))
                }
            }
        }
    }
}
