/*
 * Drives the funding screen by merging the wallet repository's shared overview with a private
 * MutableStateFlow of screen-local state into one StateFlow for the UI. Three collectors started
 * in init keep the local state current. One reloads deposit methods when the selected wallet's
 * currency changes, one reloads open deposits, withdrawals and recent transactions whenever the
 * overview turns READY, and one applies wallet events to those lists. Public actions only write
 * the local state or call repositories, and uiState picks up each change through combine.
 */
package com.brinolix.client.feature.fund

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.fund.data.DepositRepository
import com.brinolix.client.feature.fund.data.FundsError
import com.brinolix.client.feature.fund.data.FundsLoadState
import com.brinolix.client.feature.fund.data.TransactionRepository
import com.brinolix.client.feature.fund.data.WalletEvent
import com.brinolix.client.feature.fund.data.WalletRepository
import com.brinolix.client.feature.fund.data.WithdrawalRepository
import com.brinolix.client.feature.fund.data.fundsErrorOrNull
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class FundViewModel @Inject constructor(
    private val walletRepository: WalletRepository,
    private val depositRepository: DepositRepository,
    private val withdrawalRepository: WithdrawalRepository,
    private val transactionRepository: TransactionRepository,
) : ViewModel() {

    /**
     * Holds everything the wallet repository does not own. All writes go through update, which
     * applies each change atomically, so writes from concurrent coroutines are not lost.
     */
    private val local = MutableStateFlow(FundLocal())

    /**
     * The selected wallet falls back to the first wallet when selectedWalletId matches none, so
     * with no wallets it is null. Sharing stops five seconds after the last subscriber leaves.
     */
    val uiState: StateFlow<FundUiState> = combine(walletRepository.overview, local) { overview, l ->
        val selected = overview.wallets.find { it.id == l.selectedWalletId }
            ?: overview.wallets.firstOrNull()
        FundUiState(
            loadState = overview.loadState,
            wallets = overview.wallets,
            selectedWallet = selected,
            eligibility = overview.eligibility,
            methods = l.methods,
            methodsLoading = l.methodsLoading,
            methodsError = l.methodsError,
            showAllMethods = l.showAllMethods,
            openDeposits = l.openDeposits,
            openWithdrawals = l.openWithdrawals,
            recentTransactions = l.recentTransactions,
            refreshing = l.refreshing,
            addingWallet = l.addingWallet,
            message = l.message,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), FundUiState())

    init {
        // Methods are scoped to the selected wallet's currency.
        viewModelScope.launch {
            // This repeats uiState's fallback so methods follow the wallet actually shown.
            // distinctUntilChanged means switching between two wallets of the same currency does
            // not reload. collectLatest cancels a load still running when the currency changes
            // again, and filterNotNull skips the no-wallet state.
            combine(walletRepository.overview, local) { overview, l ->
                (overview.wallets.find { it.id == l.selectedWalletId }
                    ?: overview.wallets.firstOrNull())?.currency
            }
                .distinctUntilChanged()
                .filterNotNull()
                .collectLatest { currency -> loadMethods(currency, forceRefresh = false) }
        }
        // Activity loads each time the wallet becomes READY.
        viewModelScope.launch {
            // Only the false-to-true edge triggers a load. Staying READY across many overview
            // emissions loads once, while leaving READY and returning loads again.
            walletRepository.overview
                .map { it.loadState == FundsLoadState.READY }
                .distinctUntilChanged()
                .collect { ready -> if (ready) loadActivity() }
        }
        // A resync reloads the activity; other wallet events patch the local lists.
        viewModelScope.launch {
            // Resynced is handled here, which is why onWalletEvent's Resynced branch returns the
            // state unchanged.
            walletRepository.events.collect { event ->
                if (event == WalletEvent.Resynced) loadActivity() else onWalletEvent(event)
            }
        }
    }

    /** Reloads the wallet, the methods and the activity; ignored while a refresh is running. */
    fun refresh() {
        if (local.value.refreshing) return
        viewModelScope.launch {
            local.update { it.copy(refreshing = true) }
            // The result is held until methods and activity finish, then becomes the message. It
            // is assigned rather than merged, so a null from fundsErrorOrNull also clears an
            // earlier message.
            val result = walletRepository.refresh()
            // Methods reload even when the wallet call failed.
            selectedCurrency()?.let { loadMethods(it, forceRefresh = true) }
            // Activity is only loaded once the wallet is READY.
            if (walletRepository.overview.value.loadState == FundsLoadState.READY) loadActivity()
            // refreshing stays true until both loads complete, because loadMethods and
            // loadActivity suspend inside this same coroutine.
            local.update { it.copy(refreshing = false, message = result.fundsErrorOrNull()) }
        }
    }

    /** Refreshes the wallet and, once it is READY, the activity. */
    fun onStart() {
        viewModelScope.launch {
            // Unlike refresh, the result is discarded, so a failure here sets no message and never
            // touches refreshing.
            walletRepository.refresh()
            if (walletRepository.overview.value.loadState == FundsLoadState.READY) loadActivity()
        }
    }

    /**
     * showAllMethods is reset for the new wallet. The currency collector in init reloads methods
     * only if the new wallet's currency differs.
     */
    fun selectWallet(walletId: String) =
        local.update { it.copy(selectedWalletId = walletId, showAllMethods = false) }

    fun toggleMethods() = local.update { it.copy(showAllMethods = !it.showAllMethods) }

    /** Retries loading the methods of the selected currency, forced. */
    fun retryMethods() {
        // Nothing is launched when selectedCurrency returns null.
        selectedCurrency()?.let { currency ->
            viewModelScope.launch { loadMethods(currency, forceRefresh = true) }
        }
    }

    fun addWallet(currency: String) {
        // Ignore further calls while a wallet is being created.
        if (local.value.addingWallet) return
        viewModelScope.launch {
            local.update { it.copy(addingWallet = true) }
            // On success the new wallet becomes the selected one. This triggers a methods load
            // through the init collector when its currency differs from the previous selection.
            when (val result = walletRepository.createWallet(currency)) {
                is ApiResult.Success -> local.update {
                    it.copy(addingWallet = false, selectedWalletId = result.data.id)
                }
                is ApiResult.Failure -> local.update {
                    it.copy(addingWallet = false, message = FundsError.of(result))
                }
            }
        }
    }

    fun messageShown() = local.update { it.copy(message = null) }

    private fun selectedCurrency(): String? =
        walletRepository.wallet(local.value.selectedWalletId)?.currency

    private suspend fun loadMethods(currency: String, forceRefresh: Boolean) {
        // methods is not cleared here. The previous list stays in state while loading, and it also
        // stays alongside methodsError after a failure.
        local.update { it.copy(methodsLoading = true, methodsError = null) }
        when (val result = depositRepository.methods(currency, forceRefresh)) {
            is ApiResult.Success -> local.update {
                it.copy(methodsLoading = false, methods = result.data)
            }
            is ApiResult.Failure -> local.update {
                it.copy(methodsLoading = false, methodsError = FundsError.of(result))
            }
        }
    }

    /**
     * Loads the open deposits, the open withdrawals and the recent transactions.
     * A list whose call failed keeps its previous value.
     */
    private suspend fun loadActivity() {
        // The three calls run one after another, not in parallel. Each result is checked on its
        // own, so one failure does not discard the others' data.
        val deposits = depositRepository.open()
        val withdrawals = withdrawalRepository.open()
        val transactions = transactionRepository.recent(RECENT_TRANSACTIONS)
        local.update {
            it.copy(
                openDeposits = (deposits as? ApiResult.Success)?.data ?: it.openDeposits,
                openWithdrawals = (withdrawals as? ApiResult.Success)?.data
                    ?: it.openWithdrawals,
                recentTransactions = (transactions as? ApiResult.Success)?.data
                    ?: it.recentTransactions,
            )
        }
    }

    private fun onWalletEvent(event: WalletEvent) = local.update { l ->
        when (event) {
            is WalletEvent.Deposit -> {
                // A deposit already listed is removed first. If its new status is still open it
                // goes to the front, otherwise it simply drops out of the list.
                val others = l.openDeposits.filterNot { it.id == event.deposit.id }
                val open = event.deposit.status in DepositRepository.OPEN_STATUSES
                l.copy(openDeposits = if (open) listOf(event.deposit) + others else others)
            }
            is WalletEvent.Withdrawal -> {
                val others = l.openWithdrawals.filterNot { it.id == event.withdrawal.id }
                val open = event.withdrawal.status in WithdrawalRepository.OPEN_STATUSES
                l.copy(openWithdrawals = if (open) listOf(event.withdrawal) + others else others)
            }
            WalletEvent.Resynced -> l
            is WalletEvent.Transaction -> {
                val incoming = event.transaction
                // With RECENT_TRANSACTIONS at 3 and a list of a, b and c, a new d gives d, a and
                // b. An update to b replaces it in place and keeps the order.
                val known = l.recentTransactions.any { it.id == incoming.id }
                val updated = if (known) {
                    // A known transaction is replaced in place; a new one is prepended.
                    l.recentTransactions.map { if (it.id == incoming.id) incoming else it }
                } else {
                    (listOf(incoming) + l.recentTransactions).take(RECENT_TRANSACTIONS)
                }
                l.copy(recentTransactions = updated)
            }
        }
    }

    private companion object {
        /** Number of recent transactions kept for display. */
        const val RECENT_TRANSACTIONS = 3

        /**
         * Milliseconds that uiState keeps its upstream running after the last subscriber goes
         * away.
         */
        const val STOP_TIMEOUT_MS = 5_000L
    }
}
