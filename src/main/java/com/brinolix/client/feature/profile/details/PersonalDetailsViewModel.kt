/*
 * Keeps a personal-details editor in a private state flow and merges it with the repository's
 * profile flow into the single state the screen observes. Creating the view model starts a profile
 * refresh and a one-time country list load. An edit call pre-fills the fields from the loaded
 * profile, field changes clear any save error, and save validates before launching a partial
 * update. A successful update closes the editor.
 */
package com.brinolix.client.feature.profile.details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brinolix.client.core.model.UpdateProfileRequest
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.data.ProfileRepository
import com.brinolix.client.feature.profile.ui.UiText
import com.brinolix.client.feature.profile.ui.toUiText

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * Backs the personal-details screen. Holds the editor state and the persist calls for the
 * editable fields (name and phone).
 */
@HiltViewModel
class PersonalDetailsViewModel @Inject constructor(
    private val profileRepository: ProfileRepository,
) : ViewModel() {

    private val local = MutableStateFlow(PersonalDetailsUiState())

    /**
     * The `me` field always comes from the repository, replacing whatever `local` holds. Upstream
     * collection stops 5 seconds after the last subscriber leaves, and the default state is shown
     * until the first combined emission.
     */
    val uiState: StateFlow<PersonalDetailsUiState> = combine(
        local,
        profileRepository.me,
    ) { state, me ->
        state.copy(me = me)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), PersonalDetailsUiState())

    init {
        refresh()
        viewModelScope.launch {
            val result = profileRepository.countries()
            // A failed country load leaves an empty list, and nothing here retries it.
            local.update { it.copy(countries = (result as? ApiResult.Success)?.data ?: emptyList()) }
        }
    }

    /** Re-fetches the profile. */
    fun refresh() {
        viewModelScope.launch {
            val result = profileRepository.refreshMe()
            // A success casts to null, so a refresh that succeeds also clears an earlier load
            // error.
            local.update { it.copy(error = (result as? ApiResult.Failure)?.toUiText()) }
        }
    }

    /** Opens an editor, pre-filled from the current profile, with no prior validation error. */
    fun edit(editor: DetailsEditor) {
        // Does nothing until a profile has loaded, so an editor never opens with empty fields.
        val me = profileRepository.me.value ?: return
        local.update {
            it.copy(
                editor = editor,
                firstName = me.firstName,
                lastName = me.lastName,
                phone = me.phone.orEmpty(),
                editError = null,
            )
        }
    }

    /** Closes the editor without saving. */
    fun dismissEditor() {
        local.update { it.copy(editor = null, editError = null) }
    }

    /**
     * Each field change clears the save error, so an old message disappears once the user edits
     * again.
     */
    fun onFirstNameChange(value: String) = local.update { it.copy(firstName = value, editError = null) }
    fun onLastNameChange(value: String) = local.update { it.copy(lastName = value, editError = null) }
    fun onPhoneChange(value: String) = local.update { it.copy(phone = value, editError = null) }

    /**
     * Validates the open editor's fields (names must not be blank; phone must match
     * [PHONE_PATTERN]), then persists with a partial update carrying only that editor's fields.
     */
    fun save() {
        // Validation and the request both read this one snapshot, so they see the same values.
        val snapshot = local.value
        val editor = snapshot.editor ?: return

        val request = when (editor) {
            DetailsEditor.NAME -> {
                if (snapshot.firstName.isBlank() || snapshot.lastName.isBlank()) {
                    local.update { it.copy(editError = UiText.Res(R.string.profile_error_name_required)) }
                    return
                }
                UpdateProfileRequest(
                    firstName = snapshot.firstName.trim(),
                    lastName = snapshot.lastName.trim(),
                )
            }

            DetailsEditor.PHONE -> {
                val phone = snapshot.phone.trim()
                // The pattern checks the trimmed value. For example, "+1 (555) 123-4567" has 16
                // allowed characters after the '+' and passes, while "5551234" fails because it
                // has no leading '+'.
                if (!PHONE_PATTERN.matches(phone)) {
                    local.update { it.copy(editError = UiText.Res(R.string.profile_error_phone_invalid)) }
                    return
                }
                UpdateProfileRequest(phone = phone)
            }
        }

        viewModelScope.launch {
            local.update { it.copy(saving = true, editError = null) }
            when (val result = profileRepository.updateProfile(request)) {
                is ApiResult.Success -> local.update { it.copy(saving = false, editor = null) }
                is ApiResult.Failure -> local.update {
                    // The editor stays open with the error shown, so the user can correct the
                    // fields and save again.
                    it.copy(saving = false, editError = result.toUiText())
                }
            }
        }
    }

    private companion object {
        /** Leading '+', then 7 to 24 digits, spaces, parentheses or dashes. */
        val PHONE_PATTERN = Regex("""^\+[\d\s()-]{7,24}$""")
        const val STOP_TIMEOUT_MS = 5_000L
    }
}
