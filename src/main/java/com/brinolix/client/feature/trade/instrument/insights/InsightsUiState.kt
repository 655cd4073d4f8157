/*
 * Holds the insights view's state for one instrument as a single immutable value, which can be
 * changed only by making an altered copy.
 */
package com.brinolix.client.feature.trade.instrument.insights

import com.brinolix.client.core.model.EconomicEventDto
import com.brinolix.client.core.model.NewsListItemDto
import com.brinolix.client.core.model.SentimentDto
import com.brinolix.client.core.model.SignalDto

/**
 * Each Loadable section starts Idle and carries its own status, apart from the others;
 * reminderBusy starts as an empty set of string keys.
 */
data class InsightsUiState(
    val technical: TechnicalState = TechnicalState(),
    val sentiment: Loadable<SentimentDto?> = Loadable.Idle,
    val signals: Loadable<List<SignalDto>> = Loadable.Idle,
    val events: Loadable<List<EconomicEventDto>> = Loadable.Idle,
    val news: Loadable<List<NewsListItemDto>> = Loadable.Idle,
    val related: Loadable<List<RelatedCard>> = Loadable.Idle,
    val reminderBusy: Set<String> = emptySet(),
)
