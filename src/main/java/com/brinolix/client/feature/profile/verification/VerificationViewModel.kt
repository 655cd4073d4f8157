/*
 * Holds the verification screen's state: a private flow of KYC load and submit status, merged with
 * the repository's current user into uiState. refresh() reloads the KYC profile and, at the same
 * time, the user. submit() sends the KYC submission and stores either the returned profile or an
 * error message. Both change local only through update, so each coroutine applies its change to
 * the latest state.
 */
package com.brinolix.client.feature.profile.verification

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.data.KycRepository
import com.brinolix.client.feature.profile.data.ProfileRepository
import com.brinolix.client.feature.auth.data.errorCode
import com.brinolix.client.feature.profile.ui.UiText
import com.brinolix.client.feature.profile.ui.toUiText
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Combines the current user from [ProfileRepository] with the KYC profile snapshot,
 *  and owns the KYC submit action. */
@HiltViewModel
class VerificationViewModel @Inject constructor(
    private val kycRepository: KycRepository,
    private val profileRepository: ProfileRepository,
) : ViewModel() {

    /**
     * Source of truth for everything except me, which is always taken from the repository flow.
     */
    private val local = MutableStateFlow(VerificationUiState())

    /**
     * Emits the default state until both flows have emitted, and keeps collecting for five seconds
     * after the last subscriber leaves.
     */
    val uiState: StateFlow<VerificationUiState> =
        combine(local, profileRepository.me) { state, me -> state.copy(me = me) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), VerificationUiState())

    fun refresh() {
        viewModelScope.launch {
            // A spinner shows only on first load; when kyc is already present, a refresh keeps the
            // old data visible with loading false.
            local.update { it.copy(loading = it.kyc == null, error = null) }
            // The child coroutine runs alongside the KYC call, and its result reaches the UI
            // through profileRepository.me, not local.
            launch { profileRepository.refreshMe() }
            when (val r = kycRepository.profile()) {
                is ApiResult.Success -> local.update { it.copy(kyc = r.data, loading = false) }
                is ApiResult.Failure -> local.update { it.copy(loading = false, error = r.toUiText()) }
            }
        }
    }

    fun submit() {
        // Returns early when a submit is already marked in progress.
        if (local.value.submitting) return
        viewModelScope.launch {
            local.update { it.copy(submitting = true, submitError = null) }
            when (val r = kycRepository.submit()) {
                is ApiResult.Success -> local.update { it.copy(kyc = r.data, submitting = false) }
                is ApiResult.Failure -> local.update {
                    // The two known KYC codes get specific messages; any other failure falls back
                    // to the generic text.
                    val message = when (r.errorCode) {
                        ErrorCode.KYC_INCOMPLETE -> UiText.Res(R.string.profile_kyc_incomplete)
                        ErrorCode.KYC_ALREADY_SUBMITTED -> UiText.Res(R.string.profile_kyc_already_submitted)
                        else -> r.toUiText()
                    }
                    it.copy(submitting = false, submitError = message)
                }
            }
        }
    }

    private companion object { const val STOP_TIMEOUT_MS = 5_000L }
}
