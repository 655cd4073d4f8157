package com.brinolix.client.feature.discover

import com.brinolix.client.core.model.ArticleKind
import com.brinolix.client.core.model.InstrumentCategory
import com.brinolix.client.core.model.MoverDirection

/**
 * Navigation callbacks for the Discover screen: sign-in, instrument,
 * most traded, movers, signals, calendar and articles.
 */
internal class DiscoverActions(
    val onSignIn: () -> Unit,
    val onOpenInstrument: (String) -> Unit,
    val onOpenMostTraded: () -> Unit,
    val onOpenMovers: (MoverDirection) -> Unit,
    val onOpenSignals: (InstrumentCategory?) -> Unit,
    val onOpenSignal: (String) -> Unit,
    val onOpenCalendar: () -> Unit,
    val onOpenArticles: (ArticleKind, InstrumentCategory?) -> Unit,
    val onOpenArticle: (String) -> Unit,
)
