/*
 * Drives a sheet that changes the leverage of one trading account. start seeds the state from the
 * repository's cached account list and loads the allowed leverage options, select and
 * setRiskConfirmed edit the choice, and apply sends the change. All sheet state lives in one
 * StateFlow keyed by accountId, and async results are written through updateSheet, so a result
 * that arrives after stop or a switch to another account is dropped. One-shot results, such as
 * messages and sheet dismissal, go out through a channel exposed as outcomes. Each load cancels
 * the previous load job, so only one load runs at a time.
 */
package com.brinolix.client.feature.trade.tab

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.trade.data.MarketDataRepository
import com.brinolix.client.feature.trade.data.TradeAccountRepository
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.data.code
import com.brinolix.client.feature.trade.domain.LeverageRules
import com.brinolix.client.feature.trade.ui.SheetOutcome
import com.brinolix.client.feature.trade.ui.TradeMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class LeverageViewModel @Inject constructor(
    private val accounts: TradeAccountRepository,
    private val marketData: MarketDataRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(LeverageUiState())
    val state: StateFlow<LeverageUiState> = _state.asStateFlow()

    /**
     * receiveAsFlow hands each outcome to a single collector, once, and the buffer holds outcomes
     * sent while nobody is collecting.
     */
    private val _outcomes = Channel<SheetOutcome>(Channel.BUFFERED)
    val outcomes: Flow<SheetOutcome> = _outcomes.receiveAsFlow()

    private var loadJob: Job? = null

    fun start(accountId: String) {
        val current = _state.value
        // Reopening the same account while a load job exists keeps the current state and options.
        // A different account id, or a stopped instance whose loadJob is null, rebuilds the state.
        if (current.accountId == accountId && loadJob != null) return
        // If the id is not in the current snapshot, account stays null and load reports
        // TradeError.Unexpected.
        val account = accounts.accounts.value.firstOrNull { it.id == accountId }
        _state.value = LeverageUiState(
            accountId = accountId,
            account = account,
            selected = account?.leverage,
        )
        load()
    }

    /** Drops everything; reopening starts from scratch. */
    fun stop() {
        // Pending apply coroutines are not cancelled here; their results reach the state only
        // through updateSheet's account-id check.
        loadJob?.cancel(); loadJob = null
        _state.value = LeverageUiState()
    }

    fun retry() = load()

    /**
     * Changing the selection clears any earlier risk tick and apply error, so a tick given for one
     * value never carries over to another.
     */
    fun select(leverage: Int) =
        _state.update { it.copy(selected = leverage, riskConfirmed = false, error = null) }

    /**
     * Only flips the checkbox; the recorded confirmation requirement is left as it is.
     */
    fun setRiskConfirmed(confirmed: Boolean) =
        _state.update { it.copy(riskConfirmed = confirmed) }

    fun apply() {
        val current = _state.value
        // canApply is computed by LeverageUiState; the null checks below only unwrap values for
        // the request.
        if (!current.canApply) return
        val account = current.account ?: return
        val leverage = current.selected ?: return
        viewModelScope.launch {
            updateSheet(account.id) { it.copy(saving = true, error = null) }
            // confirmRisk goes only when the user is the one raising, and only once ticked.
            val confirm = current.raising && current.riskConfirmed
            when (val result = accounts.changeLeverage(account.id, leverage, confirm)) {
                is ApiResult.Success -> {
                    // The market-data cache for this account is cleared once the server accepts
                    // the change.
                    marketData.forgetAccount(account.id)
                    updateSheet(account.id) {
                        it.copy(account = result.data, saving = false)
                    }
                    _outcomes.send(
                        SheetOutcome(
                            sheetKey = account.id,
                            // The number broadcast is the changed account's own, not the active's.
                            message = TradeMessage.LeverageChanged(result.data.number, result.data.leverage),
                            closeSheet = true,
                        ),
                    )
                }
                is ApiResult.Failure -> {
                    val error = TradeError.of(result)
                    val requiresConfirm =
                        error.code == ErrorCode.RISK_CONFIRMATION_REQUIRED
                    // confirmationRequested is OR-ed, so once set it stays true on later failures
                    // of any other kind, until stop or a new start resets the state.
                    updateSheet(account.id) {
                        it.copy(
                            saving = false,
                            error = error,
                            confirmationRequested = it.confirmationRequested || requiresConfirm,
                        )
                    }
                    // The sheet can have been closed (and the instance retargeted) while the
                    // request was in flight; in that case there is no sheet to show the failure
                    // on, so it surfaces as a tab message instead of being dropped.
                    if (_state.value.accountId != account.id) {
                        _outcomes.send(
                            SheetOutcome(
                                sheetKey = account.id,
                                message = TradeMessage.Failed(error),
                                closeSheet = false,
                            ),
                        )
                    }
                }
            }
        }
    }

    /**
     * Lands a completion or failure into `account`'s own state rather than "whatever is active" —
     * the sheet may no longer be open, or may be showing a different account by now. A different
     * account id makes this a no-op, which is the point.
     */
    private fun updateSheet(accountId: String, transform: (LeverageUiState) -> LeverageUiState) {
        _state.update { current ->
            if (current.accountId == accountId) transform(current) else current
        }
    }

    private fun load() {
        val account = _state.value.account
        loadJob?.cancel()
        // With no account there is nothing to request, so loading ends with Unexpected; retry
        // takes this same branch until start finds the account.
        if (account == null) {
            _state.update { it.copy(loading = false, loadError = TradeError.Unexpected) }
            return
        }
        loadJob = viewModelScope.launch {
            _state.update { it.copy(loading = true, loadError = null) }
            when (val result = accounts.leverageOptions(account)) {
                is ApiResult.Success -> _state.update {
                    it.copy(
                        loading = false,
                        options = LeverageRules.options(result.data, current = account.leverage),
                    )
                }
                is ApiResult.Failure -> _state.update {
                    it.copy(loading = false, loadError = TradeError.of(result))
                }
            }
        }
    }
}
