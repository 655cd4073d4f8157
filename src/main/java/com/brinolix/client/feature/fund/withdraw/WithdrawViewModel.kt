/*
 * Runs a step-by-step withdrawal flow (method, details, confirm, one-time code, result) over one
 * immutable WithdrawUiState that is published through a StateFlow and changed only by copy
 * updates. Init loads the wallet, withdrawal methods and payout accounts, and keeps watching
 * wallet eligibility; onStart refreshes this data when the screen comes back. Edits clear the
 * current error, continueToConfirm checks the form, requestCode fetches a code challenge, and
 * submit sends the request under a key from IdempotencyKeys. Where a failed submit leads depends
 * on the error: back to code entry, back to details, or staying on the current step.
 */
package com.brinolix.client.feature.fund.withdraw

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import com.brinolix.client.core.model.CreateWithdrawalRequest
import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.model.PayoutAccountStatus
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.fund.data.FundsError
import com.brinolix.client.feature.fund.data.PayoutAccountRepository
import com.brinolix.client.feature.fund.data.WalletRepository
import com.brinolix.client.feature.fund.data.WithdrawalRepository
import com.brinolix.client.feature.fund.data.code
import com.brinolix.client.feature.fund.data.needsVerification
import com.brinolix.client.feature.fund.domain.AmountRules
import com.brinolix.client.feature.fund.domain.FormRules
import com.brinolix.client.feature.fund.domain.IdempotencyKeys
import com.brinolix.client.feature.fund.domain.payoutAccountType
import com.brinolix.client.feature.fund.navigation.WithdrawRoute
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class WithdrawViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val walletRepository: WalletRepository,
    private val withdrawalRepository: WithdrawalRepository,
    private val payoutAccountRepository: PayoutAccountRepository,
) : ViewModel() {
    /**
     * Supplies the walletId from the navigation arguments held in saved state.
     */
    private val route = savedStateHandle.toRoute<WithdrawRoute>()
    /**
     * Gives the idempotency key for each request and is reset only after a successful create.
     */
    private val keys = IdempotencyKeys<CreateWithdrawalRequest>()
    private val _state = MutableStateFlow(WithdrawUiState())
    val state: StateFlow<WithdrawUiState> = _state.asStateFlow()
    /**
     * Tells the first onStart, which init already covers, apart from later ones.
     */
    private var started = false

    init {
        load()
        viewModelScope.launch {
            // distinctUntilChanged limits updates to real changes in eligibility. If canWithdraw
            // becomes true while a verification error is showing, that error is cleared; any other
            // error stays.
            walletRepository.overview
                .map { it.eligibility }
                .distinctUntilChanged()
                .collect { eligibility ->
                    _state.update { current ->
                        current.copy(
                            eligibility = eligibility,
                            error = current.error.takeIf {
                                // A verification error is stale once withdrawals are allowed again.
                                !(eligibility?.canWithdraw == true && it?.needsVerification == true)
                            },
                        )
                    }
                }
        }
    }

    fun onStart() {
        // The first start is covered by init; later starts refresh the balance and
        // the available payout accounts.
        if (!started) { started = true; return }
        // These two launches run independently, so the balance refresh and the account reload do
        // not wait on each other.
        viewModelScope.launch { walletRepository.refresh() }
        viewModelScope.launch {
            // A failed accounts call leaves the state unchanged.
            val data = (payoutAccountRepository.accounts() as? ApiResult.Success)?.data ?: return@launch
            _state.update { current ->
                val type = current.method?.category?.payoutAccountType()
                    ?: return@update current.copy(payoutAccounts = data)
                // Преимущественно выбираем только что добавленный счёт, затем прежний выбор,
                // затем единственный подходящий.
                val knownIds = current.payoutAccounts.map { it.id }.toSet()
                // Only verified accounts of the selected method's type can be selected. For
                // example, with known ids {a} and usable accounts a and b, b is new and gets
                // selected. With nothing new, a previous Saved id that is no longer usable falls
                // through to the single usable account. If there are zero or two or more usable
                // accounts, the choice becomes NewDetails.
                val usable = data.filter { it.type == type && it.status == PayoutAccountStatus.VERIFIED }
                val added = usable.filter { it.id !in knownIds }.maxByOrNull { it.createdAt }
                val selected = added?.id ?: (current.payout as? PayoutChoice.Saved)?.payoutAccountId
                    ?.takeIf { id -> usable.any { it.id == id } }
                    ?: usable.singleOrNull()?.id
                current.copy(
                    payoutAccounts = data,
                    payout = if (selected == null) PayoutChoice.NewDetails else PayoutChoice.Saved(selected),
                )
            }
        }
    }

    /**
     * Refreshes the wallet first so that wallet(route.walletId) reads current data. Methods depend
     * on the wallet's currency, so they are fetched after it.
     */
    fun load() {
        viewModelScope.launch {
            _state.update { it.copy(loading = true, loadError = null) }
            walletRepository.refresh()
            val wallet = walletRepository.wallet(route.walletId)
            // A missing wallet ends loading with Unexpected and leaves methods and accounts as
            // they were.
            if (wallet == null) return@launch _state.update { it.copy(loading = false, loadError = FundsError.Unexpected) }
            val methods = withdrawalRepository.methods(wallet.currency)
            val payouts = payoutAccountRepository.accounts()
            _state.update { current ->
                val ready = methods as? ApiResult.Success
                val payoutSuccess = payouts as? ApiResult.Success
                // Only a failed methods call sets loadError; a failed accounts call just yields an
                // empty list.
                current.copy(
                    loading = false,
                    loadError = (methods as? ApiResult.Failure)?.let(FundsError::of),
                    wallet = wallet,
                    methods = ready?.data.orEmpty(),
                    payoutAccounts = payoutSuccess?.data.orEmpty(),
                )
            }
        }
    }

    /**
     * An unknown methodId leaves the state unchanged. Picking a method clears the entered values,
     * the shown validation and the error. A saved account is preselected only when exactly one
     * verified account matches the method's type.
     */
    fun selectMethod(methodId: String) { _state.update { current ->
        val method = current.methods.firstOrNull { it.id == methodId } ?: return@update current
        val type = method.category.payoutAccountType()
        val verified = current.payoutAccounts
            .filter { it.type == type && it.status == PayoutAccountStatus.VERIFIED }
            .singleOrNull()
        current.copy(step = WithdrawStep.DETAILS, method = method, values = emptyMap(), showErrors = false, error = null, payout = if (verified == null) PayoutChoice.NewDetails else PayoutChoice.Saved(verified.id))
    } }
    /**
     * The stored amount is always the sanitized text, never the raw input.
     */
    fun setAmount(raw: String) = _state.update { it.copy(amount = AmountRules.sanitize(raw), error = null) }
    fun setField(key: String, value: String) = _state.update { it.copy(values = it.values + (key to value), error = null) }
    fun selectPayout(choice: PayoutChoice) = _state.update { it.copy(payout = choice, error = null) }
    /**
     * showErrors = true makes validation messages visible. The step advances only when there is no
     * amount error and the destination is ready.
     */
    fun continueToConfirm() = _state.update {
        if (it.amountError != null || !it.destinationReady) it.copy(showErrors = true) else it.copy(step = WithdrawStep.CONFIRM, showErrors = true, error = null)
    }

    fun requestCode() {
        // Returns early while a request is already in flight.
        if (_state.value.busy) return
        viewModelScope.launch { _state.update { it.copy(busy = true, error = null) }
            // On success it moves to CODE with the new challenge and an empty code, so a code from
            // an earlier challenge is never reused.
            when (val r = withdrawalRepository.requestCode()) {
                is ApiResult.Success -> _state.update { it.copy(busy = false, step = WithdrawStep.CODE, challenge = r.data, code = "") }
                is ApiResult.Failure -> _state.update { it.copy(busy = false, error = FundsError.of(r)) } } }
    }

    fun setCode(code: String) = _state.update { it.copy(code = code, error = null) }
    fun submit() {
        val s = _state.value
        val wallet = s.wallet ?: return
        val method = s.method ?: return
        val challenge = s.challenge ?: return
        val amount = AmountRules.parse(s.amount) ?: return
        // Every missing precondition makes submit return silently. For example, if the challenge's
        // codeLength is 6, a code of "12345" does nothing.
        if (s.busy || s.code.length != challenge.codeLength) return
        val savedId = (s.payout as? PayoutChoice.Saved)?.payoutAccountId
        // Form fields are sent only with NewDetails, and an empty cleaned map becomes null.
        // savedId is non-null only for a Saved choice.
        val fields = if (s.payout == PayoutChoice.NewDetails) FormRules.cleaned(method.fields, s.values).ifEmpty { null } else null
        // The request is built from a snapshot taken before launch, so edits made after this point
        // do not change what is sent.
        val request = CreateWithdrawalRequest(challenge.challengeId, s.code, wallet.id, method.id, AmountRules.toWire(amount), savedId, fields)
        viewModelScope.launch {
            _state.update { it.copy(busy = true, error = null) }
            // On success the key is reset, the result is shown and the balance is refreshed to
            // show the deducted amount.
            when (val r = withdrawalRepository.create(keys.keyFor(request), request)) {
                is ApiResult.Success -> { keys.reset(); _state.update { it.copy(busy = false, step = WithdrawStep.RESULT, result = r.data) }; walletRepository.refresh() }
                is ApiResult.Failure -> onSubmitFailed(FundsError.of(r))
            }
        }
    }

    /**
     * OTP_INVALID is checked first, so a wrong code keeps the user on the code step with the input
     * cleared, even if other conditions also match.
     */
    private fun onSubmitFailed(error: FundsError) {
        _state.update {
            val rejected = error as? FundsError.Rejected
            // Rejections about the amount, method or payout details send the user back to the details step.
            val backToDetails = rejected != null &&
                (rejected.fieldErrors.isNotEmpty() || rejected.code in DETAILS_ERRORS)
            when {
                error.code == ErrorCode.OTP_INVALID -> it.copy(busy = false, code = "", error = error)
                backToDetails -> it.copy(busy = false, step = WithdrawStep.DETAILS, showErrors = true, error = rejected)
                else -> it.copy(busy = false, error = error)
            }
        }
    }

    /**
     * Returns false at METHOD and RESULT so that the caller handles leaving the screen. Otherwise
     * it goes back one step and clears the error.
     */
    fun back(): Boolean {
        val previous = when (_state.value.step) {
            WithdrawStep.METHOD, WithdrawStep.RESULT -> return false
            WithdrawStep.DETAILS -> WithdrawStep.METHOD
            WithdrawStep.CONFIRM -> WithdrawStep.DETAILS
            WithdrawStep.CODE -> WithdrawStep.CONFIRM
        }
        _state.update { it.copy(step = previous, error = null) }
        return true
    }

    private companion object {
        /**
         * Rejections with these codes send the user back to DETAILS, where the amount, method or
         * payout choice can be changed.
         */
        val DETAILS_ERRORS = setOf(
            ErrorCode.AMOUNT_BELOW_MIN,
            ErrorCode.AMOUNT_ABOVE_MAX,
            ErrorCode.INSUFFICIENT_FUNDS,
            ErrorCode.PAYOUT_ACCOUNT_NOT_VERIFIED,
            ErrorCode.METHOD_NOT_AVAILABLE,
            ErrorCode.VALIDATION_FAILED,
        )
    }
}
