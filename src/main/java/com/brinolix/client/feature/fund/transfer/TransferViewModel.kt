/*
 * Drives a fund-transfer screen by keeping every field in one state flow that the UI reads. Each
 * selection or edit method rewrites that state and clears any earlier submit error. `load`
 * refreshes the shared wallet repository first and then copies its snapshot, so the wallet list
 * reflects the refresh. `submit` builds a request from one state snapshot and sends it with a key
 * from `keys`. A success resets the key and refreshes both balance sources, while a failure leaves
 * the key in place.
 */
package com.brinolix.client.feature.fund.transfer

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import com.brinolix.client.core.model.CreateTransferRequest
import com.brinolix.client.core.model.TransferEndpointDto
import com.brinolix.client.core.model.TransferEndpointType
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.fund.data.FundsError
import com.brinolix.client.feature.fund.data.TransferRepository
import com.brinolix.client.feature.fund.data.WalletRepository
import com.brinolix.client.feature.fund.domain.AmountRules
import com.brinolix.client.feature.fund.domain.IdempotencyKeys
import com.brinolix.client.feature.fund.navigation.TransferRoute
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Moves funds between one of the caller's wallets and one of their trading accounts,
 * in one direction at a time.
 *
 * The wallet list is read from the shared [WalletRepository] snapshot rather than
 * fetched separately. The [IdempotencyKeys] used for the transfer request live here
 * and are reset only after a successful transfer.
 */
@HiltViewModel
class TransferViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val walletRepository: WalletRepository,
    private val transferRepository: TransferRepository,
) : ViewModel() {

    /**
     * The route's `walletId` seeds the initial wallet selection.
     */
    private val route: TransferRoute = savedStateHandle.toRoute()

    /** Issues the idempotency key for a transfer request; kept until a transfer succeeds. */
    private val keys = IdempotencyKeys<CreateTransferRequest>()

    /**
     * The route's wallet is preselected before `load` has fetched any wallet list.
     */
    private val _state = MutableStateFlow(
        TransferUiState(walletId = route.walletId),
    )
    val state: StateFlow<TransferUiState> = _state.asStateFlow()

    /**
     * Loading starts as soon as the view model is created, so the screen needs no separate
     * trigger.
     */
    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Clearing `loadError` here lets a retried load show progress instead of the previous
            // failure.
            _state.update { it.copy(loading = true, loadError = null) }
            // Refresh the shared wallet overview before reading its wallets.
            walletRepository.refresh()
            // The accounts are fetched only after the wallet refresh has finished, because the
            // calls run one after the other in this coroutine.
            val accountsResult = transferRepository.realAccounts()
            // Wallets are copied from the snapshot even when the accounts call fails. In that case
            // `accounts` becomes an empty list and `loadError` holds the mapped failure.
            _state.update {
                it.copy(
                    loading = false,
                    wallets = walletRepository.overview.value.wallets,
                    accounts = (accountsResult as? ApiResult.Success)?.data.orEmpty(),
                    loadError = (accountsResult as? ApiResult.Failure)?.let(FundsError::of),
                )
            }
        }
    }

    /** Selecting another wallet clears the chosen account. */
    fun selectWallet(walletId: String) =
        _state.update { it.copy(walletId = walletId, accountId = null, error = null) }

    /**
     * Only the account changes; the wallet, direction and amount stay as they were.
     */
    fun selectAccount(accountId: String) =
        _state.update { it.copy(accountId = accountId, error = null) }

    /** Swap direction; the amount is kept. */
    fun swap() = _state.update {
        it.copy(
            direction = if (it.direction == TransferDirection.TO_ACCOUNT) {
                TransferDirection.TO_WALLET
            } else {
                TransferDirection.TO_ACCOUNT
            },
            error = null,
        )
    }

    /**
     * The text is stored already sanitized, so `submit` parses the cleaned value.
     */
    fun setAmount(raw: String) =
        _state.update { it.copy(amount = AmountRules.sanitize(raw), error = null) }

    /**
     * Submit the transfer. Does nothing while a transfer is in flight; an invalid amount
     * only marks the attempt so validation is shown.
     */
    fun submit() {
        // All checks and the request are built from this single snapshot.
        val s = _state.value
        // With no wallet or account chosen, the call returns without marking the attempt as
        // submitted.
        val wallet = s.wallet ?: return
        val account = s.account ?: return
        val amount = AmountRules.parse(s.amount)
        if (s.submitting) return
        // Setting `showErrors` is what makes the validation message visible.
        if (s.amountError != null || amount == null) {
            _state.update { it.copy(showErrors = true) }
            return
        }

        val walletEndpoint = TransferEndpointDto(TransferEndpointType.WALLET, wallet.id)
        val accountEndpoint = TransferEndpointDto(TransferEndpointType.TRADING_ACCOUNT, account.id)
        // Direction decides which endpoint is the source. For example, `TO_WALLET` with wallet w1
        // and account a1 gives source TRADING_ACCOUNT a1 and target WALLET w1.
        val request = when (s.direction) {
            TransferDirection.TO_ACCOUNT -> CreateTransferRequest(
                from = walletEndpoint,
                to = accountEndpoint,
                amount = AmountRules.toWire(amount),
            )
            TransferDirection.TO_WALLET -> CreateTransferRequest(
                from = accountEndpoint,
                to = walletEndpoint,
                amount = AmountRules.toWire(amount),
            )
        }

        viewModelScope.launch {
            _state.update { it.copy(showErrors = true, submitting = true, error = null) }
            // `keys` is reset only on success, so a retry after a failure asks the same instance
            // for its key.
            val idempotencyKey = keys.keyFor(request)
            when (val result = transferRepository.transfer(idempotencyKey, request)) {
                is ApiResult.Success -> {
                    // The reset happens before anything else so that the next transfer starts with
                    // a fresh key.
                    keys.reset()
                    _state.update { it.copy(submitting = false, result = result.data) }
                    // Balances changed on both sides: refresh the shared wallet snapshot
                    // and the accounts list this screen selects from.
                    walletRepository.refresh()
                    // This runs after the wallet refresh has completed.
                    reloadAccounts()
                }
                is ApiResult.Failure -> {
                    // The idempotency key is kept for a retry.
                    _state.update {
                        it.copy(
                            submitting = false,
                            error = FundsError.of(result),
                        )
                    }
                }
            }
        }
    }

    /**
     * Prepare for another transfer: clears the amount and the receipt, keeps the
     * current selections and takes the latest wallets from the shared snapshot.
     */
    fun newTransfer() {
        // The wallet snapshot read here includes the refresh done after the last successful
        // transfer.
        _state.update {
            it.copy(
                wallets = walletRepository.overview.value.wallets,
                amount = "",
                showErrors = false,
                result = null,
            )
        }
    }

    /**
     * Only a success replaces `accounts`; a failure keeps the old list and records no error.
     */
    private suspend fun reloadAccounts() {
        val result = transferRepository.realAccounts()
        if (result is ApiResult.Success) {
            _state.update { it.copy(accounts = result.data) }
        }
    }
}
