/*
 * Holds the create-price-alert sheet state and recomputes its display and validation values on
 * every read. The chosen side picks bid or ask from the quote as the reference price. The typed
 * price text is parsed to compare against that reference, which gives the percent distance and
 * whether the target is already met. canCreate joins the symbol, the price check and the creating
 * flag.
 */
package com.brinolix.client.feature.trade.alerts

import com.brinolix.client.core.model.InstrumentDetailDto
import com.brinolix.client.core.model.PriceAlertCondition
import com.brinolix.client.core.model.PriceSide
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.domain.LevelCheck
import com.brinolix.client.feature.trade.domain.PriceBounds
import com.brinolix.client.feature.trade.domain.StopsRules
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import com.brinolix.client.feature.trade.domain.toPriceDecimal
import java.math.BigDecimal
import java.math.MathContext

data class PriceAlertSheetUiState(
    val symbol: String? = null,
    val detail: InstrumentDetailDto? = null,
    val quote: QuoteDto? = null,
    val condition: PriceAlertCondition = PriceAlertCondition.ABOVE,
    val priceSide: PriceSide = PriceSide.BID,
    val priceText: String = "",
    val note: String = "",
    val expiry: AlertExpiry = AlertExpiry.NONE,
    val creating: Boolean = false,
    val error: TradeError? = null,
    val loadError: TradeError? = null,
) {
    /**
     * Digits come from the instrument detail first, then the quote, then 5 when neither is loaded.
     */
    val digits: Int get() = detail?.digits ?: quote?.digits ?: DEFAULT_DIGITS
    /**
     * Both bounds are null, so the typed price is checked against no price range.
     */
    val priceCheck: LevelCheck get() = StopsRules.check(priceText, digits, PriceBounds(null, null))
    /** The reference price on the chosen side. */
    val currentPrice: BigDecimal? get() = quote?.let { q ->
        (if (priceSide == PriceSide.BID) q.bid else q.ask).toPriceDecimal(q.digits)
    }
    /** Signed percent distance of the target from the reference price; null until both are known. */
    val distancePercent: BigDecimal? get() {
        val cur = currentPrice ?: return null
        // A zero or negative reference price gives null instead of dividing by it.
        if (cur.signum() <= 0) return null
        val target = priceText.toDecimalOrNull() ?: return null
        // Example: target 1.1100 against 1.1000 gives (0.0100 × 100) / 1.1000 ≈ 0.909. DECIMAL64
        // stops non-terminating quotients from throwing.
        return (target - cur).multiply(HUNDRED).divide(cur, MathContext.DECIMAL64)
    }
    /** True when the target is already satisfied by the current price. */
    val alreadyMet: Boolean get() {
        val cur = currentPrice ?: return false
        val target = priceText.toDecimalOrNull() ?: return false
        // Equal prices count as met for both conditions.
        return if (condition == PriceAlertCondition.ABOVE) cur >= target else cur <= target
    }
    /** Requires a symbol, a valid price and no create in progress. */
    val canCreate: Boolean get() = symbol != null && priceCheck == LevelCheck.Valid && !creating

    private companion object {
        const val DEFAULT_DIGITS = 5
        val HUNDRED = BigDecimal(100)
    }
}
