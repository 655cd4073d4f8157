/*
 * Holds the state of the Set-leverage sheet. Its derived properties are recomputed from the stored
 * fields on every read, so copying the state with new fields updates them too.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.domain.LeverageRules

/**
 * The Set-leverage sheet. The safety rules live in [LeverageRules]; this is
 * just the bind.
 */
data class LeverageUiState(
    val accountId: String? = null,
    val account: TradingAccountDto? = null,
    val options: List<Int> = emptyList(),
    val loading: Boolean = true,
    val loadError: TradeError? = null,
    /** The level being set. */
    val selected: Int? = null,
    val riskConfirmed: Boolean = false,
    /** Once set, any pick above the current level counts as [raising]. */
    val confirmationRequested: Boolean = false,
    val saving: Boolean = false,
    val error: TradeError? = null,
) {
    /**
     * The current level is null until the account has loaded.
     */
    val current: Int? get() = account?.leverage

    /** True when the selected level needs the risk confirmation. */
    val raising: Boolean
        get() {
            // With no account or no selection, nothing counts as raising.
            val acc = account ?: return false
            val lvl = selected ?: return false
            // For example, with the account at 100 and confirmationRequested set, picking 200
            // counts as raising even when the rules do not require confirmation, while picking 50
            // does not.
            return LeverageRules.needsRiskConfirmation(acc.type, acc.leverage, lvl) ||
                (confirmationRequested && lvl > acc.leverage)
        }

    /**
     * Apply is live only for an actual change of level, with the risk
     * confirmed when [raising], and while nothing is being saved.
     */
    val canApply: Boolean
        get() {
            // Picking the level already in force keeps Apply off. For example, selecting 100 on an
            // account at 100 leaves Apply disabled.
            val lvl = selected ?: return false
            return account != null &&
                lvl != current &&
                (!raising || riskConfirmed) &&
                !saving
        }
}
