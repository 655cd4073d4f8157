/*
 * Holds the real-account form as an immutable value whose derived properties are recomputed from
 * typeId on each read, so canSubmit and request() always agree with the current selection.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.core.model.AccountTypeDto
import com.brinolix.client.core.model.CreateTradingAccountRequest
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.domain.AccountOpeningRules

/**
 * Immutable form state for opening a real account.
 */
data class OpenRealAccountUiState(
    val session: Long = 0L,
    val loading: Boolean = true,
    val loadError: TradeError? = null,
    val types: List<AccountTypeDto> = emptyList(),
    val typeId: String? = null,
    val currency: String? = null,
    val leverage: Int? = null,
    val riskConfirmed: Boolean = false,
    val nickname: String = "",
    val submitting: Boolean = false,
    val error: TradeError? = null,
) {
    /**
     * Null when typeId is null or matches no loaded type, which also empties currencies and
     * leverageOptions.
     */
    val type: AccountTypeDto? get() = types.firstOrNull { it.id == typeId }
    val currencies: List<String> get() = type?.currencies.orEmpty()
    val leverageOptions: List<Int> get() = type?.let(AccountOpeningRules::leverageOptions).orEmpty()
    val needsRiskConfirmation: Boolean
        get() = type?.let { selected ->
            leverage?.let { AccountOpeningRules.needsRiskConfirmation(selected, it) }
        } ?: false

    /**
     * True only after a load that finished without error and returned no types.
     */
    val noTypes: Boolean get() = !loading && loadError == null && types.isEmpty()
    /**
     * A type with no leverage options may submit with leverage still null, for example
     * leverageOptions empty and leverage null passes.
     */
    val canSubmit: Boolean
        get() = type != null &&
            currency != null &&
            (leverage != null || leverageOptions.isEmpty()) &&
            (!needsRiskConfirmation || riskConfirmed) &&
            !submitting

    /**
     * Returns null unless both a type and a currency are chosen, while a null leverage is passed
     * on as is.
     */
    fun request(): CreateTradingAccountRequest? {
        val selected = type ?: return null
        val selectedCurrency = currency ?: return null
        return AccountOpeningRules.request(selected, selectedCurrency, leverage, riskConfirmed, nickname)
    }
}
