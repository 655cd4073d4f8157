/*
 * Drives an appropriateness test screen: it loads the KYC profile and the test together, keeps the
 * chosen options per question, submits them and records the risk acknowledgement. All screen data
 * lives in one immutable state that each action replaces through update, while a completed
 * acknowledgement is signalled separately on done. init starts load, and submit does nothing while
 * test is still null.
 */
package com.brinolix.client.feature.profile.verification

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.AppropriatenessAnswer
import com.brinolix.client.core.model.AppropriatenessTestDto
import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.model.KycProfileDto
import com.brinolix.client.core.model.SubmitAppropriatenessRequest
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.data.KycRepository
import com.brinolix.client.feature.auth.data.errorCode
import com.brinolix.client.feature.profile.ui.UiText
import com.brinolix.client.feature.profile.ui.toUiText
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class AppropriatenessViewModel @Inject constructor(
    private val kycRepository: KycRepository,
) : ViewModel() {

    /**
     * Every change copies this state inside update, so collectors always receive a whole,
     * consistent snapshot.
     */
    private val _uiState = MutableStateFlow(AppropriatenessUiState())
    val uiState: StateFlow<AppropriatenessUiState> = _uiState.asStateFlow()

    // One-shot signal emitted once the risk acknowledgement succeeds.
    private val _done = Channel<Unit>(Channel.CONFLATED)
    /**
     * A conflated channel holds at most one pending signal, so a success sent while nobody
     * collects is delivered once, when a collector arrives.
     */
    val done: Flow<Unit> = _done.receiveAsFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, loadError = null) }
            // Profile and test are fetched concurrently.
            val profileDeferred = async { kycRepository.profile() }
            val testDeferred = async { kycRepository.appropriatenessTest() }
            // Both requests finish before the state changes, so loading clears only once both have
            // returned.
            val profileResult = profileDeferred.await()
            val testResult = testDeferred.await()
            _uiState.update { state ->
                when {
                    // A test failure takes precedence over a profile failure, so only one error is
                    // shown; the casts in the else branch rely on both failure cases being handled
                    // first.
                    testResult is ApiResult.Failure ->
                        state.copy(loading = false, loadError = testResult.toUiText())
                    profileResult is ApiResult.Failure ->
                        state.copy(loading = false, loadError = profileResult.toUiText())
                    else -> state.copy(
                        loading = false,
                        summary = (profileResult as ApiResult.Success<KycProfileDto>).data.appropriateness,
                        test = (testResult as ApiResult.Success<AppropriatenessTestDto>).data,
                    )
                }
            }
        }
    }

    fun select(questionId: String, optionId: String, multiple: Boolean) {
        _uiState.update { state ->
            val current = state.answers[questionId].orEmpty()
            // A single-choice question replaces the set, while a multiple-choice question toggles
            // the option: with {a} chosen, picking a gives {} and picking b gives {a, b}, whereas
            // a single-choice pick of b gives {b}.
            val next = if (!multiple) setOf(optionId)
            else if (optionId in current) current - optionId else current + optionId
            state.copy(answers = state.answers + (questionId to next))
        }
    }

    fun submit() {
        val state = _uiState.value
        val test = state.test ?: return
        // Returns while a submission is in flight or before the state is marked complete.
        if (state.submitting || !state.complete) return
        // Answers follow the test's question order, and an unanswered question is sent with an
        // empty list rather than left out.
        val request = SubmitAppropriatenessRequest(
            version = test.version,
            answers = test.questions.map { q ->
                AppropriatenessAnswer(q.id, state.answers[q.id].orEmpty().toList())
            },
        )
        viewModelScope.launch {
            _uiState.update { it.copy(submitting = true, error = null) }
            when (val result = kycRepository.submitAppropriateness(request)) {
                is ApiResult.Success ->
                    _uiState.update { it.copy(submitting = false, result = result.data) }
                is ApiResult.Failure -> _uiState.update {
                    // The retake-too-soon code gets its own message, and every other failure uses
                    // the generic mapping.
                    it.copy(
                        submitting = false,
                        error = if (result.errorCode == ErrorCode.APPROPRIATENESS_RETAKE_TOO_SOON)
                            UiText.Res(R.string.profile_test_retake_too_soon)
                        else result.toUiText(),
                    )
                }
            }
        }
    }

    /**
     * Clears every chosen option and sets retaking, while the test and any earlier result stay in
     * state.
     */
    fun retake() {
        _uiState.update { it.copy(retaking = true, answers = emptyMap()) }
    }

    fun acknowledgeRisk() {
        // The flag is reset only on failure, so after a success any further call returns here.
        if (_uiState.value.acknowledging) return
        viewModelScope.launch {
            _uiState.update { it.copy(acknowledging = true, error = null) }
            when (val result = kycRepository.acknowledgeAppropriatenessRisk()) {
                is ApiResult.Success -> _done.send(Unit)
                is ApiResult.Failure ->
                    _uiState.update { it.copy(acknowledging = false, error = result.toUiText()) }
            }
        }
    }
}
