/*
 * Holds the add payout account screen's state as an immutable data class whose derived properties
 * are recomputed on every read. The chosen method is looked up in methods by methodId. Client
 * field problems come from FormRules over that method's fields and the entered values. Server
 * messages come only from a Rejected save error. generalError keeps the save error only when
 * needsOwnMessage accepts it against the known field keys.
 */
package com.brinolix.client.feature.fund.payout

import com.brinolix.client.core.model.PaymentMethodDto
import com.brinolix.client.feature.fund.data.FundsError
import com.brinolix.client.feature.fund.data.needsOwnMessage
import com.brinolix.client.feature.fund.domain.FieldProblem
import com.brinolix.client.feature.fund.domain.FormRules

/** State of the add payout account screen. */
data class AddPayoutAccountUiState(
    val loading: Boolean = true,
    /** Failure while loading the payment methods. */
    val loadError: FundsError? = null,

    val methods: List<PaymentMethodDto> = emptyList(),
    val methodId: String? = null,
    val label: String = "",
    /** The destination values, by field key. */
    val values: Map<String, String> = emptyMap(),
    /** Whether the account should become the default one. */
    val isDefault: Boolean = false,

    val showErrors: Boolean = false,
    val saving: Boolean = false,
    /** The failure from saving the account, if any. */
    val error: FundsError? = null,
) {
    /** The method matching [methodId], or null. */
    val method: PaymentMethodDto?
        get() = methods.find { it.id == methodId }

    /**
     * True for an empty or whitespace-only label, such as "  ".
     */
    val labelMissing: Boolean get() = label.isBlank()

    /** Client-side problems of the entered values, by field key of the chosen method. */
    val fieldProblems: Map<String, FieldProblem>
        get() = method?.let { FormRules.problems(it.fields, values) } ?: emptyMap()

    /** Backend-supplied messages for the relayed fields, by field key. */
    val serverFieldErrors: Map<String, String>
        get() = (error as? FundsError.Rejected)?.fieldErrors.orEmpty()

    /** Backend-supplied message for the label field. */
    val labelServerError: String?
        get() = serverFieldErrors["label"]

    /** An error worth saying out loud — null when it already sits under a field. */
    val generalError: FundsError?
        get() {
            // "label" is always in the set, so it stays known even when no method is chosen and
            // the field list is empty.
            val known = setOf("label") + method?.fields.orEmpty().map { it.key }
            // Null when there is no error or when needsOwnMessage returns false for it.
            return error?.takeIf { it.needsOwnMessage(known) }
        }
}
