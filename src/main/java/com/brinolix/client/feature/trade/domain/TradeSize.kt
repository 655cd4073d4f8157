/*
 * Chooses a default trade volume and fits it to an instrument's volume rules. effectiveDefault
 * picks the raw value. initial then rounds that value down through VolumeRules.normalize. oneTap
 * goes one step further and returns null when normalization would push the result above the chosen
 * default.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.TradeSizeSource
import com.brinolix.client.core.model.TradingAccountDto
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Resolves the default trade volume from the user's own size, the account default
 * and the platform fallback, in that order.
 */
object TradeSize {
    /** Fallback when neither the own size nor the account default is usable. */
    val PLATFORM_DEFAULT: BigDecimal = BigDecimal("0.10")

    /**
     * A Custom own size wins only if its lots string parses to a positive number; "0" or text that
     * does not parse falls through to the account. The account default is skipped when no own size
     * is set and the account's source is CLIENT. Otherwise it is used only if positive. If nothing
     * qualifies, the platform default 0.10 is returned.
     */
    fun effectiveDefault(account: TradingAccountDto?, own: OwnTradeSize): BigDecimal =
        (own as? OwnTradeSize.Custom)?.lots?.positiveDecimal()
            ?: account
                ?.takeUnless { own == OwnTradeSize.NotSet && it.defaultVolumeSource == TradeSizeSource.CLIENT }
                ?.defaultVolume?.positiveDecimal()
            ?: PLATFORM_DEFAULT

    /** Normalizes the default under the rules, rounding down. */
    fun initial(default: BigDecimal, rules: VolumeRules): BigDecimal =
        rules.normalize(default, RoundingMode.FLOOR)

    /** Null when the normalized volume would exceed the default. */
    fun oneTap(default: BigDecimal, rules: VolumeRules): BigDecimal? =
        initial(default, rules).takeIf { it <= default }

    /**
     * Returns null for input that does not parse and for zero or negative values, which lets the
     * elvis chain move on to the next source.
     */
    private fun String.positiveDecimal(): BigDecimal? =
        toDecimalOrNull()?.takeIf { it.signum() > 0 }
}
