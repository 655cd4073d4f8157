/*
 * Keeps a private state of sessions, busy flag and error, and merges it with the profile flow into
 * the screen's uiState. refresh loads the session list while a profile reload runs beside it.
 * revoke and logOutEverywhere share the busy flag, so only one of them is in progress at a time.
 */
package com.brinolix.client.feature.profile.security

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brinolix.client.core.model.ClientSessionDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.profile.data.ProfileRepository
import com.brinolix.client.feature.profile.data.SecurityRepository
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

/**
 * Sessions and account security. Local state is combined with the profile from
 * [ProfileRepository]; failures are turned into [UiText][com.brinolix.client.feature.profile.ui.UiText]
 * via [toUiText].
 */
@HiltViewModel
class SecurityViewModel @Inject constructor(
    private val securityRepository: SecurityRepository,
    private val profileRepository: ProfileRepository,
) : ViewModel() {
    /**
     * The me field here is never set; uiState replaces it with the latest profile value.
     */
    private val local = MutableStateFlow(SecurityUiState())

    /**
     * Until both flows have emitted, readers see the default state with sessionsLoading true;
     * upstream stops 5 s after the last subscriber leaves.
     */
    val uiState: StateFlow<SecurityUiState> =
        combine(local, profileRepository.me) { state, me -> state.copy(me = me) }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS),
                initialValue = SecurityUiState(),
            )

    fun refresh() {
        viewModelScope.launch {
            // A child coroutine, so the sessions request does not wait for the profile reload.
            launch { profileRepository.refreshMe() }
            // The spinner shows only on first load: with sessions already listed, sessionsLoading
            // stays false and the old rows stay visible.
            local.update { it.copy(sessionsLoading = it.sessions.isEmpty(), error = null) }
            when (val result = securityRepository.sessions()) {
                is ApiResult.Success ->
                    local.update { it.copy(sessions = result.data, sessionsLoading = false) }
                is ApiResult.Failure ->
                    local.update { it.copy(sessionsLoading = false, error = result.toUiText()) }
            }
        }
    }

    /** The current device's session cannot be revoked from here. */
    fun revoke(session: ClientSessionDto) {
        // While busy, a second revoke or log-out call returns without doing anything.
        if (session.current || local.value.busy) return
        viewModelScope.launch {
            local.update { it.copy(error = null, busy = true) }
            when (val result = securityRepository.revokeSession(session.id)) {
                is ApiResult.Success ->
                    local.update {
                        // On success the row is dropped locally by id instead of reloading the
                        // list.
                        it.copy(
                            sessions = it.sessions.filterNot { s -> s.id == session.id },
                            busy = false,
                        )
                    }
                is ApiResult.Failure ->
                    local.update { it.copy(error = result.toUiText(), busy = false) }
            }
        }
    }

    /** Revokes all sessions; only a failure is written back into the state. */
    fun logOutEverywhere() {
        if (local.value.busy) return
        viewModelScope.launch {
            local.update { it.copy(error = null, busy = true) }
            val result = securityRepository.logOutEverywhere()
            // On success busy stays true, so later revoke and log-out calls return early at their
            // busy checks.
            if (result is ApiResult.Failure) {
                local.update { it.copy(error = result.toUiText(), busy = false) }
            }
        }
    }

    private companion object {
        private const val STOP_TIMEOUT_MS = 5_000L
    }
}
