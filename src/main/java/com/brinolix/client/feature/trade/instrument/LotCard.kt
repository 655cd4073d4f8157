/*
 * Builds the display state for the lot-size card and parses typed lot input. When volume rules are
 * known, values are normalized and formatted by those rules. When the rules are null, raw values
 * are used and every control flag is false.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.feature.trade.domain.TradeSize
import com.brinolix.client.feature.trade.domain.VolumeRules
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import com.brinolix.client.feature.trade.format.TradeFormat

import java.math.BigDecimal

object LotCard {
    fun state(
        chosen: BigDecimal?,
        default: BigDecimal,
        rules: VolumeRules?,
    ): LotCardState {
        if (rules == null) {
            // Without rules, the chosen lots (or else the default) are shown unchanged, and the
            // three trailing flags stay false.
            val lots = chosen ?: default
            return LotCardState(
                lots,
                TradeFormat.volume(lots.toPlainString()),
                lots > default,
                false,
                false,
                false,
            )
        }
        // A chosen value is normalized to the rules; if none is chosen, TradeSize.initial supplies
        // the starting size.
        val lots =
            chosen?.let(rules::normalize)
                ?: TradeSize.initial(default, rules)
        return LotCardState(
            lots,
            rules.format(lots),
            lots > default,
            rules.step(lots, -1) < lots,
            rules.step(lots, +1) > lots,
            true,
        )
    }

    fun step(current: BigDecimal, direction: Int, rules: VolumeRules): BigDecimal =
        rules.step(current, direction)

    fun parse(text: String, rules: VolumeRules?): LotInput {
        // Text that cannot be parsed, and zero or negative values, all give Invalid.
        val decimal = text.toDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return LotInput.Invalid
        if (rules == null) {
            return LotInput.Valid(
                lots = decimal,
                text = TradeFormat.volume(decimal.toPlainString()),
                adjusted = false,
            )
        }
        val normalized = rules.normalize(decimal)
        return LotInput.Valid(
            lots = normalized,
            text = rules.format(normalized),
            adjusted = normalized.compareTo(decimal) != 0,
        )
    }
}
