/*
 * Loads one deposit, picked by the id in its navigation route, into a single state flow and
 * applies live updates from the wallet event stream on top of it. The refresh method fetches the
 * deposit, and onStart or a Resynced event calls it only after a first load. A proof file is
 * uploaded as soon as it is picked, and only its file id is kept for confirmPaid. Confirm and
 * cancel both go through act, which records the running action so a second tap is refused and
 * reloads the deposit when the call fails.
 */
package com.brinolix.client.feature.fund.deposit

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import com.brinolix.client.core.model.DepositDto
import com.brinolix.client.core.model.FilePurpose
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.fund.data.DepositRepository
import com.brinolix.client.feature.fund.data.DocumentUploader
import com.brinolix.client.feature.fund.data.FundsError
import com.brinolix.client.feature.fund.data.UploadOutcome
import com.brinolix.client.feature.fund.data.WalletEvent
import com.brinolix.client.feature.fund.data.WalletRepository
import com.brinolix.client.feature.fund.navigation.DepositDetailRoute
import com.brinolix.client.feature.fund.ui.after
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.Retrofit

/**
 * Drives the deposit status screen.
 *
 * The repository's WalletEvent bus pushes a [WalletEvent.Deposit] whenever
 * the deposit changes, and [WalletEvent.Resynced] triggers a refetch of the
 * deposit once it has been loaded.
 */
@HiltViewModel
class DepositDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val depositRepository: DepositRepository,
    private val uploader: DocumentUploader,
    walletRepository: WalletRepository,
    retrofit: Retrofit,
) : ViewModel() {

    /**
     * Read once from the Retrofit instance and used only by qrImageUrl, where trimEnd keeps a base
     * ending in a slash from producing a double slash before the files path.
     */
    private val apiBase: String = retrofit.baseUrl().toString()
    /**
     * Fixed for the life of the view model; Deposit events carrying any other id are ignored.
     */
    private val depositId: String = savedStateHandle.toRoute<DepositDetailRoute>().depositId

    private val _state = MutableStateFlow(DepositDetailUiState())
    val state: StateFlow<DepositDetailUiState> = _state.asStateFlow()

    init {
        // The first fetch starts before event collection begins, so deposit stays null until it
        // returns and onStart does nothing in the meantime.
        refresh()
        viewModelScope.launch {
            walletRepository.events.collect { event ->
                when (event) {
                    is WalletEvent.Deposit -> if (event.deposit.id == depositId) {
                        // Only THIS deposit's status belongs on this screen.
                        _state.update { it.copy(deposit = event.deposit, loadError = null) }
                    }
                    // Events may have been missed — refetch THIS deposit.
                    WalletEvent.Resynced -> onStart()
                    else -> Unit
                }
            }
        }
    }

    /** Resolves a public QR file id to a loadable URL. */
    fun qrImageUrl(fileId: String): String =
        "${apiBase.trimEnd('/')}/files/$fileId/public"

    fun refresh() {
        viewModelScope.launch {
            // The loading flag is raised only while no deposit is held, so a reload of a deposit
            // already on screen keeps its content and does not show a spinner.
            _state.update { it.copy(loading = it.deposit == null, loadError = null) }
            when (val result = depositRepository.deposit(depositId)) {
                is ApiResult.Success -> _state.update {
                    it.copy(loading = false, deposit = result.data)
                }
                is ApiResult.Failure -> _state.update {
                    it.copy(loading = false, loadError = FundsError.of(result))
                }
            }
        }
    }

    /** Re-checks the deposit on screen (re)entry once it has been loaded. */
    fun onStart() {
        // If the first load failed, deposit is still null, so neither screen re-entry nor a
        // Resynced event retries; only a direct refresh call does.
        if (_state.value.deposit != null) refresh()
    }

    fun openConfirm() = _state.update { it.copy(confirmSheetOpen = true) }
    fun dismissConfirm() = _state.update { it.copy(confirmSheetOpen = false) }
    fun setTxHash(value: String) = _state.update {
        // Whitespace is trimmed before cutting, so "  ab  " is stored as "ab" and at most 130
        // characters remain.
        it.copy(txHash = value.trim().take(MAX_TX_HASH_LENGTH))
    }
    /**
     * The note keeps its whitespace while being edited and is trimmed only when it is sent in
     * confirmPaid.
     */
    fun setNote(note: String) = _state.update { it.copy(note = note.take(MAX_NOTE_LENGTH)) }

    /**
     * Attaches a payment proof. The file is uploaded immediately and only
     * the resulting file id is sent with the confirm call.
     */
    fun attachProof(uri: Uri) {
        // The uploading flag is set before the coroutine starts, so a confirmPaid call made right
        // after this sees the upload as running and returns.
        _state.update { it.copy(proof = it.proof.copy(uploading = true, failure = null)) }
        viewModelScope.launch {
            val outcome = uploader.upload(uri, FilePurpose.DEPOSIT_PROOF)
            // A failed upload falls back to the previous proofFileId, so a proof that uploaded
            // earlier stays attached.
            _state.update {
                it.copy(
                    proof = it.proof.after(outcome),
                    proofFileId = (outcome as? UploadOutcome.Uploaded)?.file?.id ?: it.proofFileId,
                )
            }
        }
    }

    /** Confirms the deposit as paid, unless an action runs or the proof is still uploading. */
    fun confirmPaid() {
        // Every field sent is taken from this one snapshot, so edits made after the tap do not
        // change the request.
        val snapshot = _state.value
        if (snapshot.acting != null || snapshot.proof.uploading) return
        act(RequestAction.CONFIRM) {
            // A note that is blank after trimming, or an empty hash, is sent as null.
            depositRepository.confirmPaid(
                depositId = depositId,
                proofFileId = snapshot.proofFileId,
                note = snapshot.note.trim().ifEmpty { null },
                txHash = snapshot.txHash.ifEmpty { null },
            )
        }
    }

    /** Cancels the deposit, unless another action is running. */
    fun cancel() {
        if (_state.value.acting != null) return
        act(RequestAction.CANCEL) { depositRepository.cancel(depositId) }
    }

    /**
     * Clears the one-shot message once the screen has shown it, so it is not shown again.
     */
    fun messageShown() = _state.update { it.copy(message = null) }

    /**
     * Runs one status-changing call, tracking it in `acting` and reporting
     * the outcome as a message.
     */
    private fun act(action: RequestAction, call: suspend () -> ApiResult<DepositDto>) {
        viewModelScope.launch {
            // The action is stored before the call, and the guards in confirmPaid and cancel check
            // it to refuse a second action.
            _state.update { it.copy(acting = action) }
            when (val result = call()) {
                is ApiResult.Success -> _state.update {
                    // On success the returned deposit replaces the shown one and the confirm
                    // dialog closes.
                    it.copy(
                        acting = null,
                        deposit = result.data,
                        confirmSheetOpen = false,
                        message = if (action == RequestAction.CONFIRM) {
                            DepositMessage.Confirmed
                        } else {
                            DepositMessage.Cancelled
                        },
                    )
                }
                is ApiResult.Failure -> _state.update {
                    // On failure the shown deposit is kept and the dialog stays as it is, until
                    // the refresh below reloads the deposit.
                    it.copy(acting = null, message = DepositMessage.Failed(FundsError.of(result)))
                }
            }
            // A failure may mean the deposit changed meanwhile — reload it.
            if (_state.value.message is DepositMessage.Failed) refresh()
        }
    }

    /**
     * These limits are applied only by the two setters above.
     */
    private companion object {
        /** Longest accepted transaction hash. */
        const val MAX_TX_HASH_LENGTH = 130

        /** Longest accepted client note. */
        const val MAX_NOTE_LENGTH = 500
    }
}

/**
 * Loose format check for a transaction hash: an optional `0x` prefix followed by
 * 16 to 128 alphanumeric characters.
 */
internal fun looksLikeTxHash(value: String) = Regex("^(0x)?[A-Za-z0-9]{16,128}$").matches(value)
