/*
 * Drives the profile screen. uiState merges the repository's profile stream with a local flow that
 * holds the error and the avatar-busy flag. Construction starts a refresh. uploadAvatar uploads
 * the image through FileUploader, then registers the returned file id; removeAvatar makes one
 * repository call. Each action clears the old error first and sets a new one only on failure.
 */
package com.brinolix.client.feature.profile

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.FilePurpose
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.profile.data.FileUploader
import com.brinolix.client.feature.profile.data.ProfileRepository
import com.brinolix.client.feature.profile.data.UploadResult
import com.brinolix.client.feature.profile.ui.UiText
import com.brinolix.client.feature.profile.ui.toUiText
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val profileRepository: ProfileRepository,
    private val fileUploader: FileUploader,
) : ViewModel() {
    private companion object {
        /**
         * Keeps the upstream collection alive for five seconds after the last subscriber leaves,
         * so a brief gap such as a rotation does not restart it.
         */
        const val STOP_TIMEOUT_MS = 5_000L
    }

    /**
     * Its me field is ignored: every combined emission takes me from the repository.
     */
    private val local = MutableStateFlow(ProfileUiState())

    // The profile itself always comes from the repository; local state carries error and busy flags.
    val uiState: StateFlow<ProfileUiState> = combine(
        local,
        profileRepository.me,
    ) { localState, me ->
        localState.copy(me = me)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), local.value)

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // Only a failure is kept; on success the shown profile comes from the me stream.
            local.value = local.value.copy(error = null)
            (profileRepository.refreshMe() as? ApiResult.Failure)
                ?.let { local.value = local.value.copy(error = it.toUiText()) }
        }
    }

    fun uploadAvatar(uri: Uri) {
        // Ignores the call while an earlier avatar action is still marked busy.
        if (local.value.avatarBusy) return
        viewModelScope.launch {
            local.value = local.value.copy(error = null, avatarBusy = true)
            val file = when (val upload = fileUploader.upload(uri, FilePurpose.AVATAR)) {
                is UploadResult.Uploaded -> upload.file
                is UploadResult.Failed -> {
                    local.value = local.value.copy(error = upload.failure.toUiText(), avatarBusy = false)
                    return@launch
                }
                else -> {
                    // Any upload outcome other than Uploaded or Failed is shown as an unreadable
                    // image.
                    local.value = local.value.copy(
                        error = UiText.Res(R.string.profile_avatar_unreadable),
                        avatarBusy = false,
                    )
                    return@launch
                }
            }
            // Only this call attaches the uploaded file to the profile; either way avatarBusy is
            // cleared.
            when (val result = profileRepository.setAvatar(file.id)) {
                is ApiResult.Failure -> local.value = local.value.copy(
                    error = result.toUiText(),
                    avatarBusy = false,
                )
                else -> local.value = local.value.copy(error = null, avatarBusy = false)
            }
        }
    }

    fun removeAvatar() {
        if (local.value.avatarBusy) return
        viewModelScope.launch {
            local.value = local.value.copy(error = null, avatarBusy = true)
            // local.value is read again after the suspending call, so the copy keeps changes made
            // meanwhile.
            local.value = when (val result = profileRepository.removeAvatar()) {
                is ApiResult.Failure -> local.value.copy(error = result.toUiText(), avatarBusy = false)
                else -> local.value.copy(error = null, avatarBusy = false)
            }
        }
    }
}
