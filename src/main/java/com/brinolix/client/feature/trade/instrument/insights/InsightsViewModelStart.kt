/*
 * Fills one section of the view model's state per call. Sentiment, signals and news each get two
 * atomic state updates, Loading before the source call and Ready or Failed after it. Events and
 * related are handed to their own loaders, and technical is left as is.
 */
package com.brinolix.client.feature.trade.instrument.insights

import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.trade.data.TradeError
import kotlinx.coroutines.flow.update

/**
 * Loads one section into the state; signals and news are capped at three items.
 */
private suspend fun InsightsViewModel.loadSection(section: InsightSection) {
    when (section) {
        InsightSection.TECHNICAL -> Unit // Not fetched here.
        InsightSection.SENTIMENT -> {
            // Each update copies the current state inside the lambda, so other sections changed
            // between the two updates are kept.
            _state.update { it.copy(sentiment = Loadable.Loading) }
            // A failed call is not thrown here; it becomes Loadable.Failed through TradeError.of.
            val result = source.sentiment(symbol)
            _state.update { state ->
                state.copy(
                    sentiment = when (result) {
                        is ApiResult.Success -> Loadable.Ready(result.data)
                        is ApiResult.Failure -> Loadable.Failed(TradeError.of(result))
                    },
                )
            }
        }
        InsightSection.SIGNALS -> {
            _state.update { it.copy(signals = Loadable.Loading) }
            // The server is asked for three items, and take(LIST_SIZE) below still trims a longer reply.
            val result = source.signals(symbol, pageSize = InsightsViewModel.LIST_SIZE)
            _state.update { state ->
                state.copy(
                    signals = when (result) {
                        is ApiResult.Success -> Loadable.Ready(result.data.take(InsightsViewModel.LIST_SIZE))
                        is ApiResult.Failure -> Loadable.Failed(TradeError.of(result))
                    },
                )
            }
        }
        InsightSection.NEWS -> {
            _state.update { it.copy(news = Loadable.Loading) }
            val result = source.news(symbol, pageSize = InsightsViewModel.LIST_SIZE)
            _state.update { state ->
                state.copy(
                    news = when (result) {
                        is ApiResult.Success -> Loadable.Ready(result.data.take(InsightsViewModel.LIST_SIZE))
                        is ApiResult.Failure -> Loadable.Failed(TradeError.of(result))
                    },
                )
            }
        }
        InsightSection.EVENTS -> loadEvents()
        InsightSection.RELATED -> loadRelated()
    }
}
