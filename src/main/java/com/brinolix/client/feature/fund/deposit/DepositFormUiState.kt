/*
 * Holds the deposit form's inputs as an immutable data class, and works out everything else from
 * them each time a computed property is read. The wallet's currency decides which trading accounts
 * can take a bonus. The loaded payment method gives the terms that amount checks and quotes use,
 * and its fields are checked against the entered values. A rejection's per-field errors are kept
 * apart from generalError, which holds only errors that need their own message given the fields
 * shown. Gating uses both the eligibility and the error, and a rejection's steps take priority.
 */
package com.brinolix.client.feature.fund.deposit

import com.brinolix.client.core.model.BonusOfferDto
import com.brinolix.client.core.model.FormFieldDto
import com.brinolix.client.core.model.NextStep
import com.brinolix.client.core.model.PaymentMethodDto
import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.core.model.TradingAccountStatus
import com.brinolix.client.core.model.WalletDto
import com.brinolix.client.feature.fund.data.FundsEligibility
import com.brinolix.client.feature.fund.data.FundsError
import com.brinolix.client.feature.fund.data.needsOwnMessage
import com.brinolix.client.feature.fund.data.needsVerification
import com.brinolix.client.feature.fund.domain.AmountError
import com.brinolix.client.feature.fund.domain.AmountQuote
import com.brinolix.client.feature.fund.domain.AmountRules
import com.brinolix.client.feature.fund.domain.BonusRules
import com.brinolix.client.feature.fund.domain.FieldProblem
import com.brinolix.client.feature.fund.domain.FormRules
import com.brinolix.client.feature.fund.domain.MethodTerms
import com.brinolix.client.feature.fund.ui.UploadState
import java.math.BigDecimal

/**
 * Everything the deposit form renders; the rest is derived from these fields.
 *
 * `realAccounts` carries the trading accounts for the bonus step.
 */
data class DepositFormUiState(
    val loading: Boolean = true,
    val loadError: FundsError? = null,
    val wallet: WalletDto? = null,
    val method: PaymentMethodDto? = null,
    val eligibility: FundsEligibility? = null,
    val amount: String = "",
    /** Entered field values, keyed by field key. */
    val values: Map<String, String> = emptyMap(),
    /** Uploads, keyed by field key. */
    val uploads: Map<String, UploadState> = emptyMap(),
    /** Whether field errors are shown. */
    val showErrors: Boolean = false,
    val submitting: Boolean = false,
    val error: FundsError? = null,
    val bonusOffer: BonusOfferDto? = null,
    val realAccounts: List<TradingAccountDto> = emptyList(),
    val claimBonus: Boolean = false,
    val bonusAccountId: String? = null,
) {
    /**
     * Falls back to an empty string while the wallet is null; every currency comparison below uses
     * this value.
     */
    val currency: String get() = wallet?.currency ?: ""

    /**
     * Only active accounts in the wallet's currency can receive a bonus.
     */
    val bonusAccounts: List<TradingAccountDto>
        get() = realAccounts.filter { it.status == TradingAccountStatus.ACTIVE && it.currency == currency }

    /**
     * Prefers the selected account, and falls back to the first eligible one when bonusAccountId
     * is null or no longer eligible; it is null only when no account qualifies.
     */
    val bonusAccount: TradingAccountDto?
        get() = bonusAccounts.firstOrNull { it.id == bonusAccountId } ?: bonusAccounts.firstOrNull()

    /**
     * True only when the user opted in, the offer is present and available, and an eligible
     * account exists; a null offer counts as unavailable.
     */
    val bonusClaimed: Boolean
        get() = claimBonus && bonusOffer?.available == true && bonusAccount != null

    /**
     * Recomputed from the raw amount text on every read, whether or not the bonus is claimed.
     */
    val bonusEstimate: BigDecimal?
        get() = BonusRules.estimate(bonusOffer, amount, currency)

    /** Null before the method loads. */
    val terms: MethodTerms? get() = method?.let(MethodTerms::of)

    /**
     * Terms are passed through as is, so the check also runs before the method loads.
     */
    val amountError: AmountError? get() = AmountRules.check(amount, terms)

    /**
     * Null until the method loads, because no quote is computed without terms.
     */
    val quote: AmountQuote? get() = terms?.let { AmountRules.quote(amount, it) }

    /** Local field problems for the rendered method; empty before it loads. */
    val fieldProblems: Map<String, FieldProblem>
        get() = method?.let { FormRules.problems(it.fields, values) } ?: emptyMap()

    /** The backend's per-field errors. */
    val serverFieldErrors: Map<String, String>
        get() = (error as? FundsError.Rejected)?.fieldErrors ?: emptyMap()

    /** The error to show on its own, or null when none needs its own message. */
    val generalError: FundsError?
        get() = error?.takeIf { it.needsOwnMessage(shownFields) }

    /** Fields this form shows — see [needsOwnMessage]. */
    private val shownFields: Set<String>
        get() = setOf("amount") + (method?.fields.orEmpty()).map { it.key }

    /** The eligibility forbids deposits, or the error asks for verification first. */
    val gated: Boolean
        get() = (eligibility != null && !eligibility.canDeposit) ||
            (error?.needsVerification == true)

    /** Steps from a rejection win over the eligibility's. */
    val gateSteps: List<NextStep>
        get() {
            // Only a rejection can carry its own steps; other error kinds go straight to the
            // eligibility's steps.
            val rejected = error as? FundsError.Rejected
            // An empty list from the rejection falls through to the eligibility's steps, and then
            // to an empty list.
            return rejected?.nextSteps?.takeIf { it.isNotEmpty() }
                ?: eligibility?.nextSteps
                ?: emptyList()
        }
}
