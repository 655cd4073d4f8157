/*
 * Drives the KYC document-upload screen through one StateFlow of DocumentsUiState: it loads the
 * profile from KycRepository, uploads a picked file for the pending type and side, and deletes
 * documents. The pending type and side are kept in two places, the UI state and two
 * SavedStateHandle string keys, and clearPending and restorePending keep them in step. Calls must
 * come in order: prepareUpload sets the target, then onFilePicked consumes it. If onFilePicked
 * comes without a pending target, it does nothing. After every upload outcome, and after a
 * successful delete, refresh reloads the profile so the list matches the server.
 */
package com.brinolix.client.feature.profile.verification

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.DocumentSide
import com.brinolix.client.core.model.KycDocumentDto
import com.brinolix.client.core.model.KycDocumentType
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.data.DocumentUploadResult
import com.brinolix.client.feature.profile.data.KycRepository
import com.brinolix.client.feature.profile.ui.UiText
import com.brinolix.client.feature.profile.ui.toUiText
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The document collection step:
 *
 * 1. pick a document type (and a side — see [sides]),
 * 2. let the user pick a file,
 * 3. hand the upload to [KycRepository] and show its outcome.
 *
 * The chosen type/side are kept in [SavedStateHandle] so that the pending
 * upload target survives while the file picker is in front.
 */
@HiltViewModel
class DocumentsViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
    private val kycRepository: KycRepository,
) : ViewModel() {

    /**
     * The pending target is read back from saved state at construction, so a picker result that
     * arrives after the ViewModel was recreated still finds the slot it belongs to.
     */
    private val _uiState = MutableStateFlow(DocumentsUiState(pending = restorePending()))
    val uiState: StateFlow<DocumentsUiState> = _uiState.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            _uiState.update {
                // The spinner shows only while no profile has loaded yet; later refreshes keep the
                // current list on screen. Any earlier load error is cleared either way.
                it.copy(loading = it.profile == null, error = null)
            }
            when (val result = kycRepository.profile()) {
                is ApiResult.Success ->
                    _uiState.update { it.copy(loading = false, profile = result.data) }
                is ApiResult.Failure ->
                    _uiState.update { it.copy(loading = false, error = result.toUiText()) }
            }
        }
    }

    /** The user chose a slot but hasn't picked a file yet. */
    fun prepareUpload(type: KycDocumentType, side: DocumentSide) {
        // Enum names are stored as strings; restorePending turns them back into constants.
        savedStateHandle[KEY_PENDING_TYPE] = type.name
        savedStateHandle[KEY_PENDING_SIDE] = side.name
        // Clearing the message stops an old upload result from showing next to the newly chosen
        // slot.
        _uiState.update { it.copy(pending = PendingUpload(type, side), message = null) }
    }

    /** The picker came back; `null` means the user backed out of it. */
    fun onFilePicked(uri: Uri?) {
        // With no pending target, for example a second result for the same pick or a call with no
        // prepareUpload before it, the pick is ignored.
        val pending = _uiState.value.pending ?: return
        // The target is cleared before the null check, so backing out of the picker also drops it,
        // and any retry must call prepareUpload again.
        clearPending()

        if (uri == null) return

        viewModelScope.launch {
            _uiState.update { it.copy(uploading = true, message = null) }

            val success: Boolean
            val text: UiText
            when (val outcome = kycRepository.addDocument(uri, pending.type, pending.side)) {
                is DocumentUploadResult.Added -> {
                    success = true
                    text = UiText.Res(R.string.profile_doc_uploaded)
                }
                is DocumentUploadResult.UploadFailed -> {
                    success = false
                    // The failure reason may yield no text, and then the generic error string is
                    // shown.
                    text = outcome.reason.toUiText() ?: UiText.Res(R.string.profile_error_generic)
                }
                is DocumentUploadResult.Rejected -> {
                    success = false
                    text = outcome.failure.toUiText()
                }
            }

            _uiState.update {
                it.copy(uploading = false, message = text, messageIsError = !success)
            }
            // The profile is reloaded after failures too, so the document list always reflects the
            // server's view.
            refresh()
        }
    }

    fun delete(document: KycDocumentDto) {
        viewModelScope.launch {
            // Only a successful delete reloads; a failure leaves the list unchanged and shows an
            // error message.
            when (val result = kycRepository.deleteDocument(document.id)) {
                is ApiResult.Success -> refresh()
                is ApiResult.Failure ->
                    _uiState.update { it.copy(message = result.toUiText(), messageIsError = true) }
            }
        }
    }

    private fun clearPending() {
        savedStateHandle.remove<String>(KEY_PENDING_TYPE)
        savedStateHandle.remove<String>(KEY_PENDING_SIDE)
        _uiState.update { it.copy(pending = null) }
    }

    private fun restorePending(): PendingUpload? {
        // Both keys must hold a current enum name. If either is missing or names a constant that
        // no longer exists, no pending upload is restored.
        val type = KycDocumentType.entries
            .firstOrNull { it.name == savedStateHandle.get<String>(KEY_PENDING_TYPE) } ?: return null
        val side = DocumentSide.entries
            .firstOrNull { it.name == savedStateHandle.get<String>(KEY_PENDING_SIDE) } ?: return null
        return PendingUpload(type, side)
    }

    private companion object {
        const val KEY_PENDING_TYPE = "pending_document_type"
        const val KEY_PENDING_SIDE = "pending_document_side"
    }
}

/**
 * The sides a document type carries: national IDs, driving licences and
 * residence permits have a front **and** a back; every other type is a
 * single side.
 */
fun sides(type: KycDocumentType): List<DocumentSide> = when (type) {
    // For example, NATIONAL_ID gives [FRONT, BACK], while any type not listed here gives [SINGLE].
    KycDocumentType.NATIONAL_ID,
    KycDocumentType.DRIVING_LICENSE,
    KycDocumentType.RESIDENCE_PERMIT -> listOf(DocumentSide.FRONT, DocumentSide.BACK)
    else -> listOf(DocumentSide.SINGLE)
}
