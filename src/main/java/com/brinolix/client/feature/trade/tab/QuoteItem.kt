package com.brinolix.client.feature.trade.tab

import com.brinolix.client.core.designsystem.component.QuoteRowData
import com.brinolix.client.core.model.InstrumentListItemDto

/** One row's worth of data — pairs the raw instrument with its derived quote
 *  row model so leaf composables stay dumb.
 *
 *  [tradeBusy] — true while a trade for this row is in flight.
 */
data class QuoteItem(
    val instrument: InstrumentListItemDto,
    val row: QuoteRowData,
    val favorite: Boolean,
    val nextOpenAt: Long?,
    val tradeBusy: Boolean = false,
    val pro: ProQuoteRow,
)
