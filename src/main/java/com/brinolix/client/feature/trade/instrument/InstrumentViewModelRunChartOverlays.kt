package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.core.model.QuoteDto

/**
 * Transform for the chart overlays: the page state and quote values are ignored, only the fact
 * that one of them changed matters.
 */
internal val chartOverlayTick: suspend (InstrumentPageState, QuoteDto) -> Unit = { _, _ -> }
