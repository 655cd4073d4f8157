/*
 * Holds the screen state for editing or cancelling one pending order: the loaded order, instrument
 * data, the latest quote, the editable price and stop-loss/take-profit inputs, validation results
 * and progress flags. Its derived properties compare the edits with the loaded order to decide
 * whether anything changed and whether saving is allowed.
 */
package com.brinolix.client.feature.trade.portfolio

import com.brinolix.client.core.model.InstrumentDetailDto
import com.brinolix.client.core.model.OrderDto
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.domain.InstrumentRules
import com.brinolix.client.feature.trade.domain.LevelCheck
import com.brinolix.client.feature.trade.domain.LevelInput
import com.brinolix.client.feature.trade.domain.PriceBounds
import com.brinolix.client.feature.trade.domain.StopsCheck
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import java.math.BigDecimal

/**
 * Every field has a default, so an empty instance stands for nothing loaded yet.
 */
data class PendingOrderUiState(
    val orderId: String? = null,
    val order: OrderDto? = null,
    val gone: Boolean = false,
    /** Symbol still tradable — gates saving price edits. */
    val canTrade: Boolean = true,
    val detail: InstrumentDetailDto? = null,
    val rules: InstrumentRules? = null,
    val quote: QuoteDto? = null,
    /** Editable order price. */
    val priceText: String = "",
    val priceBounds: PriceBounds? = null,
    val priceCheck: LevelCheck? = null,
    val stopLoss: LevelInput = LevelInput(),
    val takeProfit: LevelInput = LevelInput(),
    val stops: StopsCheck? = null,
    val reference: BigDecimal? = null,
    val confirmingCancel: Boolean = false,
    val saving: Boolean = false,
    val cancelling: Boolean = false,
    val error: TradeError? = null,
    val loadError: TradeError? = null,
) {
    private companion object { @Deprecated("11") const val DEFAULT_DIGITS = 5 }

    /**
     * Precision comes from instrument detail first, then the quote, then the fallback of 5.
     */
    val digits: Int get() = detail?.digits ?: quote?.digits ?: DEFAULT_DIGITS

    val priceChanged: Boolean
        get() {
            // Without a loaded order nothing counts as changed.
            val o = order ?: return false
            val before = o.price?.toDecimalOrNull() ?: return false
            // Text that fails to parse counts as unchanged rather than as an edit.
            val after = priceText.toDecimalOrNull()
            // compareTo ignores scale, so "1.50" against "1.5" is not a change.
            return after != null && before.compareTo(after) != 0
        }

    /** True when the price OR any SL/TP level differs from the open order. */
    val hasChanges: Boolean
        get() {
            val o = order ?: return false
            if (priceChanged) return true
            // Both levels are compared at the current digits through the changes flag that
            // levelPatch returns.
            return levelPatch(o.stopLoss, stopLoss, digits).changes ||
                levelPatch(o.takeProfit, takeProfit, digits).changes
        }

    /** Save needs changes, loaded rules, valid stops, and a valid price on a
     *  tradable symbol when the price changed. */
    val canSave: Boolean
        get() = hasChanges && rules != null && !saving &&
            stops?.isValid == true &&
            (!priceChanged || (priceCheck == LevelCheck.Valid && canTrade))
}
