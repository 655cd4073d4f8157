/*
 * Drives the add-payout-account screen: on creation it fetches every funding method, keeps those
 * with a payout account type and preselects the first. Each setter replaces one immutable UI state
 * and clears the last save error. save checks the form locally, then sends one request and emits a
 * single saved signal when it succeeds.
 */
package com.brinolix.client.feature.fund.payout

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.CreatePayoutAccountRequest
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.fund.data.FundsError
import com.brinolix.client.feature.fund.data.PayoutAccountRepository
import com.brinolix.client.feature.fund.data.WithdrawalRepository
import com.brinolix.client.feature.fund.domain.FormRules
import com.brinolix.client.feature.fund.domain.payoutAccountType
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

/**
 * Adds a new payout account.
 *
 * It lists the payout-capable methods (those [payoutAccountType] maps to a type), renders the
 * picked method's `fields` ([FormRules.cleaned] before sending), and submits via
 * [PayoutAccountRepository.create]. On success it emits the one-shot [saved] event.
 */
@HiltViewModel
class AddPayoutAccountViewModel @Inject constructor(
    private val withdrawalRepository: WithdrawalRepository,
    private val payoutAccountRepository: PayoutAccountRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(AddPayoutAccountUiState())
    val state: StateFlow<AddPayoutAccountUiState> = _state.asStateFlow()

    /**
     * Buffered, so a saved signal waits if no collector is active yet; receiveAsFlow hands each
     * signal to one collector only.
     */
    private val _saved = Channel<Unit>(Channel.BUFFERED)

    /** One-shot event: the account was added. */
    val saved: Flow<Unit> = _saved.receiveAsFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Clearing loadError first means a retry after a failure hides the old error while the
            // new request runs.
            _state.update { it.copy(loading = true, loadError = null) }
            when (val result = withdrawalRepository.allMethods()) {
                is ApiResult.Success -> {
                    val methods = result.data.filter { it.category.payoutAccountType() != null }
                    _state.update {
                        // With an empty list methodId becomes null, so save returns early
                        // until a method exists.
                        it.copy(loading = false, methods = methods, methodId = methods.firstOrNull()?.id)
                    }
                }
                is ApiResult.Failure -> _state.update { it.copy(loading = false, loadError = FundsError.of(result)) }
            }
        }
    }

    fun selectMethod(methodId: String) {
        // Field keys differ per method — drop any previously-entered values on a pick.
        _state.update {
            it.copy(methodId = methodId, values = emptyMap(), showErrors = false, error = null)
        }
    }

    fun setLabel(label: String) = _state.update {
        // Overlong input is cut, not rejected: pasting 75 characters keeps the first 60.
        it.copy(label = label.take(MAX_LABEL_LENGTH), error = null)
    }

    fun setField(key: String, value: String) = _state.update {
        // Map plus replaces an existing value for the same key, so retyping a field overwrites it.
        it.copy(values = it.values + (key to value), error = null)
    }

    fun setDefault(isDefault: Boolean) = _state.update { it.copy(isDefault = isDefault) }

    fun save() {
        val current = _state.value
        val method = current.method ?: return
        val type = method.category.payoutAccountType() ?: return
        // Drops repeat taps while a request is in flight.
        if (current.saving) return

        // Invalid input only sets showErrors so the screen can reveal the problems; nothing is
        // sent.
        if (current.labelMissing || current.fieldProblems.isNotEmpty()) {
            _state.update { it.copy(showErrors = true) }
            return
        }

        val request = CreatePayoutAccountRequest(
            type,
            current.label.trim(),
            FormRules.cleaned(method.fields, current.values),
            current.isDefault.takeIf { it },
        )

        viewModelScope.launch {
            _state.update { it.copy(saving = true, showErrors = true, error = null) }
            when (val result = payoutAccountRepository.create(request)) {
                is ApiResult.Success -> {
                    // saving is cleared before the signal is sent, so the state is settled when
                    // the screen reacts to it.
                    _state.update { it.copy(saving = false) }
                    _saved.send(Unit)
                }
                is ApiResult.Failure -> _state.update { it.copy(saving = false, error = FundsError.of(result)) }
            }
        }
    }

    private companion object {
        const val MAX_LABEL_LENGTH = 60
    }
}

private const val LABEL_FIELD = "label"
