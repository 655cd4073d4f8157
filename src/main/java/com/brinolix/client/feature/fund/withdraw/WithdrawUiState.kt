/*
 * Holds the whole withdrawal screen state as one immutable value and recomputes every derived
 * property on each read. The raw inputs (wallet, chosen method, payout choice, typed amount, field
 * values and error) feed checks of the amount against the method terms and the available balance.
 * They also drive the filtering of saved payout accounts and the decision on whether the
 * destination is usable. Server errors are split between per-field messages and a general one, and
 * eligibility or verification errors put the screen into a gated state.
 */
package com.brinolix.client.feature.fund.withdraw

import com.brinolix.client.core.model.NextStep
import com.brinolix.client.core.model.OtpChallengeDto
import com.brinolix.client.core.model.PaymentMethodDto
import com.brinolix.client.core.model.PayoutAccountDto
import com.brinolix.client.core.model.PayoutAccountStatus
import com.brinolix.client.core.model.WalletDto
import com.brinolix.client.core.model.WithdrawalDto
import com.brinolix.client.feature.fund.data.FundsEligibility
import com.brinolix.client.feature.fund.data.FundsError
import com.brinolix.client.feature.fund.data.needsOwnMessage
import com.brinolix.client.feature.fund.data.needsVerification
import com.brinolix.client.feature.fund.domain.AmountError
import com.brinolix.client.feature.fund.domain.AmountQuote
import com.brinolix.client.feature.fund.domain.AmountRules
import com.brinolix.client.feature.fund.domain.FieldProblem
import com.brinolix.client.feature.fund.domain.FormRules
import com.brinolix.client.feature.fund.domain.MethodTerms
import com.brinolix.client.feature.fund.domain.payoutAccountType

import java.math.BigDecimal

data class WithdrawUiState(
    val loading: Boolean = true,
    val loadError: FundsError? = null,
    val step: WithdrawStep = WithdrawStep.METHOD,
    val wallet: WalletDto? = null,
    val eligibility: FundsEligibility? = null,
    val methods: List<PaymentMethodDto> = emptyList(),
    val method: PaymentMethodDto? = null,
    val payoutAccounts: List<PayoutAccountDto> = emptyList(),
    val payout: PayoutChoice = PayoutChoice.NewDetails,
    val amount: String = "",
    val values: Map<String, String> = emptyMap(),
    val showErrors: Boolean = false,
    val challenge: OtpChallengeDto? = null,
    val code: String = "",
    val busy: Boolean = false,
    val error: FundsError? = null,
    val result: WithdrawalDto? = null,
) {
    /**
     * Empty until a wallet loads; available is null then, and also when the balance string fails
     * to parse.
     */
    val currency: String get() = wallet?.currency ?: ""
    val available: BigDecimal? get() = wallet?.available?.toBigDecimalOrNull()
    val terms: MethodTerms? get() = method?.let(MethodTerms::of)

    val amountError: AmountError? get() = AmountRules.check(amount, terms, available)
    val quote: AmountQuote? get() = terms?.let { AmountRules.quote(amount, it) }

    val matchingAccounts: List<PayoutAccountDto>
        get() {
            // A method whose category maps to no payout account type matches no saved accounts.
            val wanted = method?.category?.payoutAccountType() ?: return emptyList()
            return payoutAccounts.filter { it.type == wanted }
        }

    val selectedAccount: PayoutAccountDto?
        get() {
            // Null for NewDetails, and also when the saved id is no longer in payoutAccounts.
            val chosen = payout as? PayoutChoice.Saved ?: return null
            return payoutAccounts.find { it.id == chosen.payoutAccountId }
        }

    val fieldProblems: Map<String, FieldProblem>
        get() {
            // A saved account skips form validation entirely.
            if (payout != PayoutChoice.NewDetails) return emptyMap()
            val m = method ?: return emptyMap()
            return FormRules.problems(m.fields, values)
        }

    val needsSavedAccount: Boolean get() = method?.category?.payoutAccountType() != null

    val destinationReady: Boolean
        get() = when (payout) {
            is PayoutChoice.Saved -> selectedAccount?.status == PayoutAccountStatus.VERIFIED
            // New details never suffice for a method that requires a saved account, even when the
            // form is clean.
            PayoutChoice.NewDetails -> !needsSavedAccount && fieldProblems.isEmpty()
        }

    val serverFieldErrors: Map<String, String>
        get() = (error as? FundsError.Rejected)?.fieldErrors.orEmpty()

    val generalError: FundsError?
        get() = error?.takeIf { err ->
            err.needsOwnMessage(if (step == WithdrawStep.DETAILS) detailFields else emptySet())
        }

    private val detailFields: Set<String>
        get() {
            val ids = method?.fields.orEmpty().map { it.key }
            return if (payout == PayoutChoice.NewDetails) setOf("amount") + ids else setOf("amount")
        }

    /**
     * A null eligibility alone does not gate; canWithdraw must be explicitly false.
     */
    val gated: Boolean get() = eligibility?.canWithdraw == false || error?.needsVerification == true

    val gateSteps: List<NextStep>
        get() {
            val rejected = (error as? FundsError.Rejected)?.nextSteps
            // Next steps from a rejection take priority over those from eligibility, unless that
            // list is empty.
            if (!rejected.isNullOrEmpty()) return rejected
            return eligibility?.nextSteps.orEmpty()
        }
}
