package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.AccountType
import java.math.BigDecimal

/**
 * Inputs for trade confirmation checks. The defaults allow the trade.
 */
data class ConfirmContext(
    val oneTapTrading: Boolean,
    val quickClosing: Boolean,
    // May be null when the account type is unknown.
    val accountType: AccountType? = null,
    val volume: BigDecimal? = null,
    val defaultVolume: BigDecimal? = null,
    val aboveDefaultConfirmed: Boolean = false,
    val chartTradeConfirmation: Boolean = true,
)
