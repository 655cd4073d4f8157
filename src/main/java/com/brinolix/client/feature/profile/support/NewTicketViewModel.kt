/*
 * Drives the new support ticket form. Input handlers copy each edit into one StateFlow of
 * NewTicketUiState and clear that field's error. Attachments upload one at a time through
 * SupportRepository and are appended when the upload succeeds. Submit checks the required fields
 * locally, then creates the ticket and emits its id on created, or stores the failure as an error.
 */
package com.brinolix.client.feature.profile.support

import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brinolix.client.core.model.FileDto
import com.brinolix.client.core.model.TicketCategory
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.data.SupportRepository
import com.brinolix.client.feature.profile.data.UploadResult
import com.brinolix.client.feature.profile.ui.UiText
import com.brinolix.client.feature.profile.ui.toUiText

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class NewTicketViewModel @Inject constructor(
    private val supportRepository: SupportRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(NewTicketUiState())
    val uiState: StateFlow<NewTicketUiState> = _uiState.asStateFlow()

    /**
     * Conflated, so an id sent before the screen collects is kept, and only the newest one is
     * held.
     */
    private val _created = Channel<String>(Channel.CONFLATED)
    val created: Flow<String> = _created.receiveAsFlow()

    /**
     * Truncates rather than rejects, so a pasted 250-character subject keeps its first 200
     * characters.
     */
    fun onSubjectChange(value: String) =
        _uiState.update { it.copy(subject = value.take(MAX_SUBJECT), subjectError = null) }

    fun onCategoryChange(value: TicketCategory) =
        _uiState.update { it.copy(category = value, categoryError = null) }

    fun onMessageChange(value: String) =
        _uiState.update { it.copy(message = value, messageError = null) }

    fun attach(uri: Uri?) {
        // A null Uri, an upload already in progress, or a full list makes this a no-op.
        if (uri == null || !_uiState.value.canAttach) return
        viewModelScope.launch {
            _uiState.update { it.copy(uploading = true, error = null) }
            // Any result other than Uploaded clears the flag and shows its message, and leaves the
            // file list unchanged.
            when (val result = supportRepository.uploadAttachment(uri)) {
                is UploadResult.Uploaded ->
                    _uiState.update {
                        it.copy(
                            uploading = false,
                            attachments = it.attachments + result.file,
                        )
                    }
                else -> _uiState.update { it.copy(uploading = false, error = result.toUiText()) }
            }
        }
    }

    /**
     * Matches by id, so every attachment with that id is removed.
     */
    fun removeAttachment(file: FileDto) =
        _uiState.update { s -> s.copy(attachments = s.attachments.filterNot { it.id == file.id }) }

    fun submit() {
        val s = _uiState.value
        // Prevents a double submission and prevents sending before an upload finishes.
        if (s.submitting || s.uploading) return
        val requiredError = UiText.Res(R.string.profile_error_required)
        val subjectErr = if (s.subject.isBlank()) requiredError else null
        val categoryErr = if (s.category == null) requiredError else null
        val messageErr = if (s.message.isBlank()) requiredError else null
        // Kept in a local so the null check below smart-casts it for create.
        val category = s.category
        // All errors are set together, so a blank subject and a missing category are both shown at
        // once.
        if (subjectErr != null || categoryErr != null || messageErr != null || category == null) {
            _uiState.update {
                it.copy(subjectError = subjectErr, categoryError = categoryErr, messageError = messageErr)
            }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(submitting = true, error = null) }
            // Sends the snapshot taken before launching, so edits made while submitting are not
            // included. On success, submitting stays true, so later submit calls return early.
            when (val result = supportRepository.create(s.subject, category, s.message, s.attachments)) {
                is ApiResult.Success -> _created.send(result.data.id)
                is ApiResult.Failure -> _uiState.update {
                    it.copy(submitting = false, error = result.toUiText())
                }
            }
        }
    }

    private companion object {
        /** Maximum length of a ticket subject. */
        const val MAX_SUBJECT = 200
    }
}
