/*
 * Drives the copy trading screen through one immutable UI state that is updated atomically. load()
 * fetches the user's own master, the master list, the follows and the real accounts in parallel,
 * then merges them into that state. The draft and apply fields are edited locally. startCopying()
 * and act() send a request while busy is set, store any failure as the follow message, and reload
 * everything after a success.
 */
package com.brinolix.client.feature.referrals.copy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.ApplyCopyMasterRequest
import com.brinolix.client.core.model.CopyFollowDto
import com.brinolix.client.core.model.CopyMasterCardDto
import com.brinolix.client.core.model.CreateCopyFollowRequest
import com.brinolix.client.core.model.UpdateCopyFollowRequest
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.referrals.data.ReferralRepository
import com.brinolix.client.feature.referrals.ui.toUiText
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Copy Trading: master strategies + copy follows (create, status change, stop)
 * and the "apply copy master" flow.
 */
@HiltViewModel
class CopyTradingViewModel @Inject constructor(
    private val repository: ReferralRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(CopyTradingUiState())
    val uiState: StateFlow<CopyTradingUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    loading = true,
                    error = null
                )
            }
            // The four requests run concurrently, so the load takes about as long as the slowest
            // one. The order of the awaits below does not change the result.
            val masterDef = async { repository.copyMaster() }
            val mastersDef = async { repository.copyMasters() }
            val followsDef = async { repository.copyFollows() }
            val accountsDef = async { repository.realAccounts() }

            val me = masterDef.await()
            val masters = mastersDef.await()
            val follows = followsDef.await()
            val accounts = accountsDef.await()

            _uiState.update { state ->
                // Only a failure of the own master request is shown as a load error.
                if (me is ApiResult.Failure) {
                    state.copy(loading = false, error = me.toUiText())
                } else {
                    // If the accounts request fails, this yields an empty list. Only accounts
                    // whose status name is "ACTIVE" are kept. When masters or follows fail, their
                    // previous values stay in place.
                    val activeAccounts = (accounts as? ApiResult.Success)?.data
                        .orEmpty()
                        .filter { it.status.name == "ACTIVE" }
                    state.copy(
                        loading = false,
                        me = (me as? ApiResult.Success)?.data,
                        masters = (masters as? ApiResult.Success)?.data ?: state.masters,
                        follows = (follows as? ApiResult.Success)?.data ?: state.follows,
                        accounts = activeAccounts,
                        applyAccountId =
                            if (state.applyAccountId.isBlank()) {
                                // A blank apply account defaults to the first active account,
                                // while a non-blank choice survives reloads. With no active
                                // accounts it stays an empty string.
                                activeAccounts.firstOrNull()?.id.orEmpty()
                            } else {
                                state.applyAccountId
                            }
                    )
                }
            }
        }
    }

    /**
     * Clears the pending follow-action message only.
     */
    fun dismissMessage() {
        _uiState.update { it.copy(message = null) }
    }

    fun openDraft(master: CopyMasterCardDto) {
        _uiState.update {
            it.copy(
                draft = FollowDraft(master = master, accountId = it.accounts.firstOrNull()?.id.orEmpty())
            )
        }
    }

    fun closeDraft() {
        _uiState.update { it.copy(draft = null) }
    }

    fun editDraft(change: (FollowDraft) -> FollowDraft) {
        // Does nothing when no draft is open. The change function receives the current draft and
        // returns its replacement.
        _uiState.update { state -> state.draft?.let { state.copy(draft = change(it)) } ?: state }
    }

    fun onApplyAccount(id: String) {
        _uiState.update { it.copy(applyAccountId = id) }
    }

    fun onApplyShare(value: String) {
        _uiState.update { it.copy(applyShare = value) }
    }

    fun startCopying() {
        // The draft is read once here, so edits made while the request runs do not reach the
        // request.
        val draft = _uiState.value.draft ?: return
        if (_uiState.value.busy) return
        viewModelScope.launch {
            _uiState.update {
                it.copy(busy = true)
            }
            // Blank text fields are sent as null. modeValue is always null in EQUITY_RATIO mode.
            // maxOpenTrades is parsed, so "5" becomes 5 and "abc" or "" becomes null.
            val result = repository.followMaster(
                CreateCopyFollowRequest(
                    masterId = draft.master.id,
                    tradingAccountId = draft.accountId,
                    mode = draft.mode,
                    modeValue = draft.modeValue.ifBlank { null }
                        .takeIf { draft.mode != "EQUITY_RATIO" },
                    maxLot = draft.maxLot.ifBlank { null },
                    maxOpenTrades = draft.maxOpenTrades.toIntOrNull(),
                    maxDrawdownPercent = draft.maxDrawdown.ifBlank { null }
                )
            )
            // On success the draft closes and the message clears. On failure the draft stays open
            // for another attempt and the message shows the error.
            _uiState.update {
                it.copy(
                    busy = false,
                    draft = if (result is ApiResult.Success) null else it.draft,
                    message = (result as? ApiResult.Failure)?.toUiText()
                )
            }
            // Reloading brings the new follow into the follows list.
            if (result is ApiResult.Success) {
                load()
            }
        }
    }

    fun setStatus(follow: CopyFollowDto, status: String) = act {
        repository.updateCopyFollow(follow.id, UpdateCopyFollowRequest(status))
    }

    fun stop(follow: CopyFollowDto) = act {
        repository.stopCopyFollow(follow.id)
    }

    fun apply() {
        // The account and share are captured when apply() is called, not when the request runs.
        val s = _uiState.value
        act {
            repository.applyCopyMaster(
                ApplyCopyMasterRequest(
                    tradingAccountId = s.applyAccountId,
                    sharePercent = s.applyShare.ifBlank { null }
                )
            )
        }
    }

    /**
     * Shared runner for follow status changes, stopping and applying. Each call replaces the
     * follow message, so a success clears an earlier error.
     */
    private fun act(call: suspend () -> ApiResult<*>) {
        if (_uiState.value.busy) return
        viewModelScope.launch {
            _uiState.update {
                it.copy(busy = true)
            }
            val result = call()
            val err = (result as? ApiResult.Failure)?.toUiText()
            _uiState.update {
                it.copy(
                    busy = false,
                    message = err
                )
            }
            // A reload follows only a successful call, so a failure leaves the lists as they were.
            if (result is ApiResult.Success) load()
        }
    }
}
