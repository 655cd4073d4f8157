/*
 * Describes the discover screen as one immutable value: session and refresh flags, instruments
 * keyed by string, and a separate load state for each content section. Every section starts as
 * Loading, so each can load, show or fail on its own.
 */
package com.brinolix.client.feature.discover

import com.brinolix.client.core.model.EconomicEventDto
import com.brinolix.client.core.model.InstrumentCategory
import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.core.model.MostTradedDto
import com.brinolix.client.core.model.MoverDirection
import com.brinolix.client.core.model.MoverDto
import com.brinolix.client.core.model.NewsListItemDto
import com.brinolix.client.core.model.SignalDto

/**
 * Updates go through the generated copy(), so any field not named in the call keeps its current
 * value.
 */
data class DiscoverUiState(
    val signedIn: Boolean = false,
    val refreshing: Boolean = false,
    val instruments: Map<String, InstrumentListItemDto> = emptyMap(),

    val mostTraded: SectionState<List<MostTradedDto>> = SectionState.Loading,
    val moversDirection: MoverDirection = MoverDirection.BOTH,
    val movers: SectionState<List<MoverDto>> = SectionState.Loading,
    val signalsCategory: InstrumentCategory? = null,
    val signals: SectionState<List<SignalDto>> = SectionState.Loading,
    val events: SectionState<List<EconomicEventDto>> = SectionState.Loading,
    val analysis: SectionState<List<NewsListItemDto>> = SectionState.Loading,
    val newsCategory: InstrumentCategory? = null,
    val news: SectionState<List<NewsListItemDto>> = SectionState.Loading,
)
