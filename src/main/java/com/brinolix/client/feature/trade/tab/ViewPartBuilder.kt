/*
 * Builds a ViewPart whose sort and page are read from extras, which is also passed whole, so they
 * always match it.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.feature.trade.domain.QuoteViewMode

private fun buildViewPart(
    segment: TradeSegment,
    status: CatalogStatus,
    query: String,
    mode: QuoteViewMode,
    extras: TradeViewModel.ViewExtras,
): TradeViewModel.ViewPart =
    TradeViewModel.ViewPart(segment, status, query, mode, extras.sort, extras.page, extras)
