/*
 * Bundles a price alert with what a list row shows: digits, logo and optional live quote.
 */
package com.brinolix.client.feature.trade.alerts

import com.brinolix.client.core.model.PriceAlertDto
import com.brinolix.client.core.model.QuoteDto

data class AlertItem(
    val alert: PriceAlertDto,
    /** Price digits of the instrument. */
    val digits: Int,
    val logoUrl: String?,
    /** Live quote, if known. */
    val quote: QuoteDto?,
)
