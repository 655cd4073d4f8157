/*
 * Turns a live quote into bid and ask decimals and picks the side an opening order fills at, so a
 * buy opens at the ask and a sell at the bid.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.QuoteDto
import java.math.BigDecimal

/** Top-of-book bid/ask read off a live symbol quote. */
public data class MarketPrices(
    val bid: BigDecimal,
    val ask: BigDecimal,
) {
    /** The price an open fills at on [side] — ASK for a BUY, BID for a SELL. */
    public fun openPrice(side: OrderSide): BigDecimal =
        if (side == OrderSide.BUY) ask else bid

    public companion object {
        /**
         * Both sides are converted with the quote's own digits.
         */
        public fun of(quote: QuoteDto): MarketPrices =
            MarketPrices(
                bid = quote.bid.toPriceDecimal(quote.digits),
                ask = quote.ask.toPriceDecimal(quote.digits),
            )
    }
}
