/*
 * Turns an account type's catalog into the choices shown when opening a trading account and into
 * the final creation request. Currency and leverage defaults come only from the catalog lists, and
 * defaultLeverage reuses leverageOptions so both see the same filtered, ordered list.
 * needsRiskConfirmation ties the risk checkbox to the type's default leverage, and request applies
 * that same test so the acknowledgement is sent only when it matters.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.AccountTypeDto
import com.brinolix.client.core.model.CreateTradingAccountRequest

/**
 * Account-opening selection rules: currency, leverage and risk confirmation.
 *
 * All selection is derived from the account type's catalog.
 */
object AccountOpeningRules {

    /** Maximum nickname length. */
    const val NICKNAME_MAX_LENGTH = 40

    /** The currency preferred when a type offers several. */
    private const val PREFERRED_CURRENCY = "USD"

    /**
     * The currency preselected for a type: the preferred currency when offered,
     * otherwise the catalog's first one.
     */
    fun defaultCurrency(type: AccountTypeDto): String? =
        type.currencies.firstOrNull { it == PREFERRED_CURRENCY }
            ?: type.currencies.firstOrNull()

    /** Allowed leverage options, de-duplicated, limited to 1..1000, ascending. */
    fun leverageOptions(type: AccountTypeDto): List<Int> =
        type.leverageOptions
            .filter { it in 1..1000 }
            .distinct()
            .sorted()

    /** The highest allowed leverage that does not exceed the type's default leverage. */
    fun defaultLeverage(type: AccountTypeDto): Int? {
        // Example: catalog options [500, 1, 100, 100, 2000] become [1, 100, 500]; with a default
        // leverage of 200 the result is 100.
        val options = leverageOptions(type)
        // If every option exceeds the default, the smallest option is chosen; an empty list gives
        // null.
        return options.lastOrNull { it <= type.defaultLeverage } ?: options.firstOrNull()
    }

    /** Leverage strictly above the type's default leverage needs risk confirmation. */
    fun needsRiskConfirmation(type: AccountTypeDto, leverage: Int): Boolean =
        leverage > type.defaultLeverage

    /**
     * Live nickname-input sanitizer: drops leading whitespace and hard-caps the
     * length, keeping interior spacing as typed.
     */
    fun nicknameInput(text: String): String =
        text.trimStart().take(NICKNAME_MAX_LENGTH)

    /**
     * The account-creation request: type id, currency and leverage, plus the risk
     * acknowledgement only when the leverage needs it and the trimmed nickname
     * only when it is not empty.
     */
    fun request(
        type: AccountTypeDto,
        currency: String,
        leverage: Int?,
        riskConfirmed: Boolean,
        nickname: String,
    ): CreateTradingAccountRequest = CreateTradingAccountRequest(
        accountTypeId = type.id,
        currency = currency,
        leverage = leverage,
        confirmRisk = if (leverage != null && needsRiskConfirmation(type, leverage)) {
            riskConfirmed
        } else {
            // Null when leverage is absent or not above the default, so a checkbox left ticked for
            // a higher leverage is not sent.
            null
        },
        nickname = nickname.trim().takeIf { it.isNotEmpty() },
    )
}
