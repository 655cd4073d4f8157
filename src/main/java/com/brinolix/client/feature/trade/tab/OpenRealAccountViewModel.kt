/*
 * Drives the open-real-account sheet: it loads the REAL account types offered, holds the form the
 * user fills in, and submits it as a new trading account. Each call to start opens a numbered
 * session, and every coroutine captures that number so its results are applied only while the same
 * sheet is still open. Form changes go through StateFlow updates that ignore values the selected
 * type does not offer. A submit's result lands in the sheet's state while the sheet is open, and
 * is otherwise delivered through outcomes.
 */
package com.brinolix.client.feature.trade.tab

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.AccountType
import com.brinolix.client.core.model.AccountTypeDto
import com.brinolix.client.core.model.CreateTradingAccountRequest
import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.trade.data.AccountOpening
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.domain.AccountOpeningRules
import com.brinolix.client.feature.trade.ui.SheetOutcome
import com.brinolix.client.feature.trade.ui.TradeMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Owns the open-real-account sheet's own state — the eligible REAL types,
 * the currency list and leverage steps a selected type offers, the opening
 * form, its submit-time error, and the session/submit bookkeeping that
 * discards a result the user has already walked away from.
 */
@HiltViewModel
class OpenRealAccountViewModel @Inject constructor(
    private val opening: AccountOpening,
) : ViewModel() {

    /**
     * A session of 0 means no sheet is open, so load does nothing until start has run.
     */
    private val _state = MutableStateFlow(OpenRealAccountUiState())
    val state: StateFlow<OpenRealAccountUiState> = _state.asStateFlow()

    /** Results of submits, including ones whose sheet is no longer showing. */
    private val _outcomes = Channel<SheetOutcome>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each outcome to a single collector, and the buffer lets a finished
     * submit send its outcome even when nothing is collecting yet.
     */
    val outcomes: Flow<SheetOutcome> = _outcomes.receiveAsFlow()

    /**
     * Only ever increases, so every sheet gets a new non-zero id: start gives 1, stop resets the
     * state to 0, and the next start gives 2.
     */
    private var sessions = 0L
    private var loadJob: Job? = null

    /**
     * The request not yet settled and the idempotency key it is filed under —
     * reused when the same request is submitted again and cleared once the
     * operation settles.
     */
    private var unanswered: Pair<CreateTradingAccountRequest, String>? = null

    /**
     * Calling this again while a sheet is open does nothing, so the form and the running load are
     * left as they are.
     */
    fun start() {
        if (_state.value.session != 0L) return
        sessions += 1
        _state.value = OpenRealAccountUiState(session = sessions)
        load()
    }

    /**
     * Only the load is cancelled; a running submit still finishes and, because its session no
     * longer matches, reports through outcomes.
     */
    fun stop() {
        loadJob?.cancel()
        loadJob = null
        _state.value = OpenRealAccountUiState()
    }

    fun retry() = load()

    /**
     * Ignores ids not in the loaded list, and re-picking the current type changes nothing, so its
     * leverage and risk confirmation are kept.
     */
    fun selectType(typeId: String) {
        _state.update { state ->
            val type = state.types.firstOrNull { it.id == typeId } ?: return@update state
            if (type.id == state.typeId) state else state.withType(type)
        }
    }

    fun selectCurrency(currency: String) {
        _state.update { state ->
            if (currency !in state.currencies) state
            else state.copy(currency = currency, error = null)
        }
    }

    /** Switching leverage resets the risk acknowledgement. */
    fun selectLeverage(leverage: Int) {
        _state.update { state ->
            if (leverage !in state.leverageOptions) state
            else state.copy(leverage = leverage, riskConfirmed = false, error = null)
        }
    }

    fun setRiskConfirmed(confirmed: Boolean) {
        _state.update { it.copy(riskConfirmed = confirmed) }
    }

    fun setNickname(text: String) {
        _state.update { it.copy(nickname = AccountOpeningRules.nicknameInput(text)) }
    }

    /**
     * Resubmitting an identical request reuses its key; for example, if request A times out under
     * key k1, retrying A sends k1 again, while an edited form produces a different request and
     * gets a fresh key.
     */
    fun submit() {
        val current = _state.value
        if (!current.canSubmit) return
        val request = current.request() ?: return

        val key = unanswered?.takeIf { it.first == request }?.second ?: UUID.randomUUID().toString()
        unanswered = request to key
        // Captured before launching, so the result is tied to the sheet that submitted it even if
        // the user closes it and opens a new one.
        val session = current.session

        viewModelScope.launch {
            updateSheet(session) { it.copy(submitting = true, error = null) }
            when (val result = opening.openAccount(request, key)) {
                is ApiResult.Success -> {
                    if (unanswered?.second == key) unanswered = null
                    updateSheet(session) { it.copy(submitting = false) }
                    // The sheet is closed only if it is still the one that submitted; otherwise
                    // the message is shown without closing anything.
                    _outcomes.send(
                        SheetOutcome(
                            sheetKey = session.toString(),
                            message = TradeMessage.AccountCreated(AccountType.REAL, result.data.number),
                            closeSheet = isShowing(session),
                        ),
                    )
                }
                is ApiResult.Failure -> {
                    val error = TradeError.of(result)
                    // A rejection other than CONFLICT settles the request, so the
                    // next attempt gets a fresh key; a CONFLICT keeps the original one.
                    if (error is TradeError.Rejected && error.code != ErrorCode.CONFLICT && unanswered?.second == key) {
                        unanswered = null
                    }
                    updateSheet(session) { it.copy(submitting = false, error = error) }
                    // An open sheet already shows the error through error, so an outcome is
                    // sent only when the sheet has gone.
                    if (!isShowing(session)) {
                        _outcomes.send(
                            SheetOutcome(
                                sheetKey = session.toString(),
                                message = TradeMessage.Failed(error),
                                closeSheet = false,
                            ),
                        )
                    }
                }
            }
        }
    }

    private fun load() {
        val session = _state.value.session
        if (session == 0L) return
        // Cancelling the earlier load means only the latest response fills the list.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            updateSheet(session) { it.copy(loading = true, loadError = null) }
            when (val result = opening.accountTypes(AccountType.REAL)) {
                is ApiResult.Success -> updateSheet(session) { state ->
                    // Keep only REAL types, whatever the service returns.
                    val types = result.data.filter { it.accountType == AccountType.REAL }
                    val base = state.copy(loading = false, types = types)
                    // A type that is still offered keeps the user's currency, leverage and risk
                    // confirmation.
                    val kept = types.firstOrNull { it.id == state.typeId }
                    if (kept != null) {
                        base
                    } else if (types.isEmpty()) {
                        // No REAL type is offered: blank the selection so the
                        // sheet cannot submit a type it is not showing.
                        base.copy(typeId = null, currency = null, leverage = null)
                    } else {
                        // A selection that has disappeared, or none made yet, falls back to the
                        // first offered type.
                        base.withType(types.first())
                    }
                }
                is ApiResult.Failure -> updateSheet(session) {
                    it.copy(loading = false, loadError = TradeError.of(result))
                }
            }
        }
    }

    private fun isShowing(session: Long): Boolean = _state.value.session == session

    /**
     * Drops the change when the session has moved on, so a late result from a closed sheet cannot
     * overwrite a newer one.
     */
    private fun updateSheet(session: Long, transform: (OpenRealAccountUiState) -> OpenRealAccountUiState) {
        _state.update { state -> if (state.session == session) transform(state) else state }
    }

    /**
     * Selects [type], keeping the current currency if the type offers it and
     * otherwise falling back to the type's defaults.
     */
    private fun OpenRealAccountUiState.withType(type: AccountTypeDto): OpenRealAccountUiState {
        // For example, with EUR chosen and a type offering only USD and GBP, the currency becomes
        // that type's default; leverage always resets to the default.
        val chosenCurrency = currency?.takeIf { it in type.currencies }
            ?: AccountOpeningRules.defaultCurrency(type)
        return copy(
            typeId = type.id,
            currency = chosenCurrency,
            leverage = AccountOpeningRules.defaultLeverage(type),
            riskConfirmed = false,
            error = null,
        )
    }
}
