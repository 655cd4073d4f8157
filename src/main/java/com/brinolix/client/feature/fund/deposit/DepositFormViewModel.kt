/*
 * Backs a deposit request form for the wallet and method ids taken from the navigation route,
 * keeping everything the screen shows in one state flow and sending one-off results through an
 * event channel. Construction calls load, which finds the wallet, fetches the chosen method, and
 * starts the bonus offer and account lookups. A separate collector keeps eligibility in step with
 * the wallet overview. Edits, uploads and the bonus choice update the state, and submit turns it
 * into a create request guarded by an idempotency key.
 */
package com.brinolix.client.feature.fund.deposit

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import com.brinolix.client.core.model.CreateDepositRequest
import com.brinolix.client.core.model.FilePurpose
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.fund.data.DepositRepository
import com.brinolix.client.feature.fund.data.DocumentUploader
import com.brinolix.client.feature.fund.data.FundsError
import com.brinolix.client.feature.fund.data.TransferRepository
import com.brinolix.client.feature.fund.data.UploadOutcome
import com.brinolix.client.feature.fund.data.WalletRepository
import com.brinolix.client.feature.fund.data.needsVerification
import com.brinolix.client.feature.fund.domain.AmountRules
import com.brinolix.client.feature.fund.domain.FormRules
import com.brinolix.client.feature.fund.domain.IdempotencyKeys
import com.brinolix.client.feature.fund.navigation.DepositFormRoute
import com.brinolix.client.feature.fund.ui.UploadState
import com.brinolix.client.feature.fund.ui.after
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * State for the deposit request form. Owns the dynamic field and file-reference map, runs
 * the amount through [AmountRules], and carries the optional bonus opt-in together with the
 * bonus offer the user can claim.
 */
@HiltViewModel
class DepositFormViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val walletRepository: WalletRepository,
    private val depositRepository: DepositRepository,
    private val uploader: DocumentUploader,
    private val transferRepository: TransferRepository,
) : ViewModel() {

    /**
     * Supplies walletId and methodId, which load matches against the wallet overview and the
     * method list.
     */
    private val route = savedStateHandle.toRoute<DepositFormRoute>()
    /**
     * Reset only after a successful create, so a failed submission leaves it as it was for the
     * next attempt.
     */
    private val keys = IdempotencyKeys<CreateDepositRequest>()
    /**
     * Lets onStart skip its first call, because init has already run load.
     */
    private var started = false

    private val _state = MutableStateFlow(DepositFormUiState())
    val state: StateFlow<DepositFormUiState> = _state.asStateFlow()

    /**
     * Buffered, so a Created event sent while no one is collecting waits until the screen collects
     * it; receiveAsFlow hands each event to only one collector.
     */
    private val _events = Channel<DepositFormEvent>(Channel.BUFFERED)
    val events: Flow<DepositFormEvent> = _events.receiveAsFlow()

    init {
        load()
        // Keep the eligibility live. Once deposits become possible, a verification error is
        // cleared; any other error is kept.
        viewModelScope.launch {
            // Runs for the ViewModel's lifetime, and distinctUntilChanged drops repeated
            // eligibility values.
            walletRepository.overview
                .map { it.eligibility }
                .distinctUntilChanged()
                .collect { eligibility ->
                    _state.update { current ->
                        val nowOpen = eligibility?.canDeposit == true
                        // With a verification error showing and canDeposit turning true, the error
                        // becomes null; with canDeposit false or the eligibility null, the error
                        // stays.
                        val clearsVerificationError = nowOpen && current.error?.needsVerification == true
                        current.copy(
                            eligibility = eligibility,
                            error = if (clearsVerificationError) null else current.error,
                        )
                    }
                }
        }
    }

    // Refreshes the wallets on every start after the first one, which is skipped by `started`.
    fun onStart() {
        // The first start only sets the flag, so it never triggers a second refresh right after
        // init.
        if (!started) {
            started = true
            return
        }
        viewModelScope.launch { walletRepository.refresh() }
    }

    // Resolve the wallet locally, or refresh, and fetch the selected method from the
    // wallet currency's method list.
    fun load() {
        viewModelScope.launch {
            // Clearing loadError lets this also act as the retry after a failed load.
            _state.update { it.copy(loading = true, loadError = null) }
            // The network refresh happens only when the route's wallet is missing from the cached
            // overview.
            if (walletRepository.overview.value.wallets.none { it.id == route.walletId }) {
                walletRepository.refresh()
            }
            val wallet = walletRepository.overview.value.wallets.find { it.id == route.walletId }
            if (wallet == null) {
                // The wallet is still absent after the refresh, so the form cannot be built.
                _state.update { it.copy(loading = false, loadError = FundsError.Unexpected) }
                return@launch
            }
            // Methods are listed per currency, so the wallet's currency picks the list that should
            // contain the route's method.
            when (val result = depositRepository.methods(wallet.currency)) {
                is ApiResult.Success -> {
                    val method = result.data.find { it.id == route.methodId }
                    _state.update {
                        it.copy(
                            loading = false,
                            wallet = wallet,
                            method = method,
                            loadError = if (method == null) FundsError.Unexpected else null,
                        )
                    }
                }
                is ApiResult.Failure ->
                    _state.update { it.copy(loading = false, loadError = FundsError.of(result)) }
            }
        }
        // Called outside the coroutine, so these lookups start at once, without waiting for the
        // wallet and method, and run again on every load.
        loadBonus()
    }

    // Failures are ignored here; the bonus offer and the accounts then stay unset.
    private fun loadBonus() {
        viewModelScope.launch {
            // Two independent coroutines that may finish in either order, each writing only its
            // own field.
            val offer = depositRepository.bonusOffer()
            if (offer is ApiResult.Success) {
                _state.update { it.copy(bonusOffer = offer.data) }
            }
        }
        viewModelScope.launch {
            val accounts = transferRepository.realAccounts()
            if (accounts is ApiResult.Success) {
                _state.update { it.copy(realAccounts = accounts.data) }
            }
        }
    }

    /**
     * Clears any submission error, so a stale message does not stay after the choice changes.
     */
    fun setClaimBonus(claim: Boolean) =
        _state.update { it.copy(claimBonus = claim, error = null) }

    fun setBonusAccount(accountId: String) =
        _state.update { it.copy(bonusAccountId = accountId) }

    /**
     * The amount is kept in sanitized text form and only parsed at submit.
     */
    fun setAmount(raw: String) = _state.update { it.copy(amount = AmountRules.sanitize(raw), error = null) }

    /**
     * Overwrites any earlier value for the same key.
     */
    fun setField(key: String, value: String) =
        _state.update { it.copy(values = it.values + (key to value), error = null) }

    fun attach(key: String, uri: Uri) {
        // Marks the key as uploading and keeps the rest of its earlier upload state.
        _state.update {
            it.copy(uploads = it.uploads + (key to (it.uploads[key] ?: UploadState()).copy(uploading = true, failure = null)))
        }
        viewModelScope.launch {
            val outcome = uploader.upload(uri, FilePurpose.DEPOSIT_PROOF)
            // Merges into the latest state, not a snapshot from before the upload, so edits made
            // meanwhile are kept.
            _state.update { current ->
                val next = (current.uploads[key] ?: UploadState()).after(outcome)
                // A successful upload stores the file id as the field's value, which is what the
                // form data later carries; otherwise the previous value stays.
                val values = if (outcome is UploadOutcome.Uploaded) {
                    current.values + (key to outcome.file.id)
                } else {
                    current.values
                }
                current.copy(values = values, uploads = current.uploads + (key to next))
            }
        }
    }

    fun submit() {
        val current = _state.value
        val wallet = current.wallet ?: return
        val method = current.method ?: return
        // Blocks a second submission while one is running or while any file is still uploading.
        if (current.submitting || current.uploads.values.any { it.uploading }) return
        val amount = AmountRules.parse(current.amount)
        // Any amount or field problem, or an amount that fails to parse, stops the request.
        if (current.amountError != null || current.fieldProblems.isNotEmpty() || amount == null) {
            // Invalid input: only reveal the validation problems.
            _state.update { it.copy(showErrors = true) }
            return
        }
        val request = CreateDepositRequest(
            walletId = wallet.id,
            methodId = method.id,
            amount = AmountRules.toWire(amount),
            fields = FormRules.cleaned(method.fields, current.values).ifEmpty { null },
            bonusAccountId = current.bonusAccount?.takeIf { current.bonusClaimed }?.id,
        )
        viewModelScope.launch {
            // showErrors is set here too, so problems reported after this request are visible.
            _state.update { it.copy(showErrors = true, submitting = true, error = null) }
            val key = keys.keyFor(request)
            when (val result = depositRepository.create(key, request)) {
                is ApiResult.Success -> {
                    keys.reset()
                    _state.update { it.copy(submitting = false) }
                    // Carries the new deposit id to the screen.
                    _events.send(DepositFormEvent.Created(result.data.id))
                }
                is ApiResult.Failure ->
                    _state.update { it.copy(submitting = false, error = FundsError.of(result)) }
            }
        }
    }
}
