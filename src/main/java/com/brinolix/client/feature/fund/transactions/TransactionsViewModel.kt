/*
 * Keeps a paged, filtered list of wallet transactions in one state flow and merges live wallet
 * pushes into it. Filter setters go through applyFilter into reload, which cancels any running
 * load and restarts at page 1, while loadMore appends later pages. A collector on wallet events
 * updates, removes or prepends single rows. After a resync it replays the first page through that
 * same path. Every change goes through _state.update, so each step works on the latest state.
 */
package com.brinolix.client.feature.fund.transactions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.TransactionDto
import com.brinolix.client.core.model.TransactionStatus
import com.brinolix.client.core.model.TransactionType
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.fund.data.FundsError
import com.brinolix.client.feature.fund.data.TransactionRepository
import com.brinolix.client.feature.fund.data.WalletEvent
import com.brinolix.client.feature.fund.data.WalletRepository
import com.brinolix.client.feature.fund.domain.TransactionFilter
import com.brinolix.client.feature.fund.domain.TransactionPeriod
import java.time.Instant
import java.time.ZoneId
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class TransactionsViewModel @Inject constructor(
    private val transactionRepository: TransactionRepository,
    walletRepository: WalletRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(TransactionsUiState())
    val state: StateFlow<TransactionsUiState> = _state.asStateFlow()

    /**
     * Holds the latest page load. Only reload cancels it, so a page still in flight for an old
     * filter is cancelled before the list is reset.
     */
    private var loadJob: Job? = null

    init {
        reload()
        viewModelScope.launch {
            walletRepository.events.collect { event ->
                when (event) {
                    is WalletEvent.Transaction -> onTransaction(event.transaction)
                    // reconcileNewest suspends inside collect, so later wallet events wait until
                    // the refetch and replay finish.
                    WalletEvent.Resynced -> reconcileNewest()
                    else -> Unit
                }
            }
        }
    }

    fun setType(type: TransactionType?) = applyFilter(_state.value.filter.copy(type = type))

    fun setStatus(status: TransactionStatus?) = applyFilter(_state.value.filter.copy(status = status))

    fun setPeriod(period: TransactionPeriod) = applyFilter(_state.value.filter.copy(period = period))

    fun resetFilter() = applyFilter(TransactionFilter())

    /** Starts over from page 1. */
    fun reload() {
        loadJob?.cancel()
        _state.update {
            // Setting loading to true makes loadMore return early until the first page arrives.
            // Clearing error is the only way out of a failed state.
            it.copy(items = emptyList(), total = 0, nextPage = 1, loading = true, loadingMore = false, error = null)
        }
        loadJob = viewModelScope.launch { loadPage() }
    }

    /** Fetches the next page unless a load is in flight, the end is reached or an error is shown. */
    fun loadMore() {
        val current = _state.value
        // After a failure, error stays set, so paging stops until reload or a filter change clears
        // it.
        if (current.loading || current.loadingMore || current.endReached || current.error != null) return
        _state.update { it.copy(loadingMore = true) }
        loadJob = viewModelScope.launch { loadPage() }
    }

    private fun applyFilter(filter: TransactionFilter) {
        // Setting a filter equal to the current one changes nothing and starts no refetch.
        if (filter == _state.value.filter) return
        _state.update { it.copy(filter = filter) }
        reload()
    }

    private suspend fun loadPage() {
        val current = _state.value
        // Filter and page number are read when the call starts. nextPage only advances on success,
        // so a failed page is asked for again after reload.
        when (val result = transactionRepository.page(current.filter, current.nextPage, PAGE_SIZE)) {
            is ApiResult.Success -> _state.update {
                val known = it.items.map(TransactionDto::id).toSet()
                // Pushed rows shift the server's offsets. For example, after one prepended push,
                // page 2 can begin with the row that ended page 1, so ids already shown are
                // dropped. The server total then replaces any local count.
                val fresh = result.data.items.filterNot { item -> item.id in known }
                it.copy(
                    items = it.items + fresh,
                    total = result.data.total,
                    nextPage = it.nextPage + 1,
                    loading = false,
                    loadingMore = false,
                )
            }
            is ApiResult.Failure -> _state.update {
                it.copy(loading = false, loadingMore = false, error = FundsError.of(result))
            }
        }
    }

    /** After a resync, refetches the first page and applies each of its rows through [onTransaction]. */
    internal suspend fun reconcileNewest() {
        // An empty list before the first page has loaded means there is nothing to reconcile yet.
        if (_state.value.items.isEmpty() && _state.value.nextPage == 1) return
        val filter = _state.value.filter
        val result = transactionRepository.page(filter, 1, PAGE_SIZE)
        // A failed refetch is ignored and leaves the list as it is.
        if (result is ApiResult.Success) {
            // replay the page oldest→newest so the newest lands on top
            result.data.items.asReversed().forEach(::onTransaction)
        }
    }

    /**
     * A push for one row: update it in place (dropping rows that no longer match the filter),
     * or prepend it if it belongs to the current view.
     */
    internal fun onTransaction(transaction: TransactionDto) {
        _state.update { current ->
            val exists = current.items.any { it.id == transaction.id }
            when {
                // The row is replaced and then the whole list is filtered again, so an updated row
                // that no longer matches disappears. The total is not reduced when that happens.
                exists -> current.copy(items = current.items.map { if (it.id == transaction.id) transaction else it }
                    .filter { current.filter.matches(it, Instant.now(), ZoneId.systemDefault()) })
                // A new row is prepended and counted only if it matches the current filter,
                // checked against the current time and the system zone. Other rows are ignored.
                current.filter.matches(transaction, Instant.now(), ZoneId.systemDefault()) ->
                    current.copy(items = listOf(transaction) + current.items, total = current.total + 1)
                else -> current
            }
        }
    }

    private companion object {
        const val PAGE_SIZE: Int = 20
    }
}
