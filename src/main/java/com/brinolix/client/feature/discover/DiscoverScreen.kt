/*
 * Builds the Discover feed as one vertical lazy list with pull-to-refresh, fed by the UI state
 * that the view model exposes. Each of the six sections is a LazyListScope extension that adds a
 * header item, an optional chip row and one body item. Every body goes through SectionBody, which
 * turns the section's loading, failed or loaded state into a loading block, an error block or
 * sign-in card, an empty message, or the real content. Navigation leaves through DiscoverActions
 * callbacks, while refresh, retry and chip selection go back to the view model. Rows and cards
 * look up extra instrument data by symbol in the shared state.instruments map.
 */
package com.brinolix.client.feature.discover

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.InstrumentLogo
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.ArticleKind
import com.brinolix.client.core.model.MostTradedDto
import com.brinolix.client.core.model.MoverDirection
import com.brinolix.client.feature.discover.data.DiscoverError
import com.brinolix.client.feature.discover.domain.CalendarTimeline
import com.brinolix.client.feature.discover.ui.AnalysisCard
import com.brinolix.client.feature.discover.ui.CategoryChip
import com.brinolix.client.feature.discover.ui.CategoryChips
import com.brinolix.client.feature.discover.ui.DiscoverPage
import com.brinolix.client.feature.discover.ui.ErrorBlock
import com.brinolix.client.feature.discover.ui.EventRow
import com.brinolix.client.feature.discover.ui.LoadingBlock
import com.brinolix.client.feature.discover.ui.MoverRow
import com.brinolix.client.feature.discover.ui.NewsRow
import com.brinolix.client.feature.discover.ui.SectionHeader
import com.brinolix.client.feature.discover.ui.SentimentBar
import com.brinolix.client.feature.discover.ui.SignalCard
import com.brinolix.client.feature.discover.ui.moverDirectionLabel
import com.brinolix.client.feature.discover.ui.rememberNow

/**
 * Disclaimer item shown in the Discover list.
 */
private val discoverDisclaimerItem: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = stringResource(R.string.discover_disclaimer),
        style = TxType.bodyS,
        color = TxTheme.colors.textTertiary,
        modifier = Modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s5),
    )
}

@Composable
internal fun DiscoverScreen(
    actions: DiscoverActions,
    onBack: (() -> Unit)? = null,
    viewModel: DiscoverViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, and each
    // new state recomposes the whole list.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    DiscoverPage(title = stringResource(R.string.discover_title), onBack = onBack) {
        // The refresh indicator follows state.refreshing, so it stays visible until the view model
        // clears that flag after refresh runs.
        PullToRefreshBox(
            isRefreshing = state.refreshing,
            onRefresh = viewModel::refresh,
            modifier = Modifier.fillMaxSize(),
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = TxSpace.s8),
                verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
            ) {
                // The call order sets the top-to-bottom order of the sections. All item keys are
                // fixed strings that share one LazyColumn, so they must stay unique across every
                // section, or the list throws on a duplicate key.
                mostTradedSection(state, actions, viewModel)
                moversSection(state, actions, viewModel)
                signalsSection(state, actions, viewModel)
                eventsSection(state, actions, viewModel)
                analysisSection(state, actions, viewModel)
                newsSection(state, actions, viewModel)

                // The disclaimer is added after the sections, so it is always the last item.
                item(key = "disclaimer", content = discoverDisclaimerItem)
            }
        }
    }
}

// ---- Sections ---------------------------------------------------------------------------------

private fun androidx.compose.foundation.lazy.LazyListScope.mostTradedSection(
    state: DiscoverUiState,
    actions: DiscoverActions,
    viewModel: DiscoverViewModel,
) {
    item(key = "most_traded_header") {
        SectionHeader(
            title = stringResource(R.string.discover_most_traded),
            onViewAll = actions.onOpenMostTraded,
        )
    }
    // The whole carousel is a single list item. A symbol that is missing from state.instruments
    // gives a null logoUrl, which is passed straight to the card.
    item(key = "most_traded") {
        SectionBody(state.mostTraded, onRetry = viewModel::retryMostTraded) { items ->
            Carousel(items = items, key = { it.symbol }) { item ->
                MostTradedCard(
                    item = item,
                    logoUrl = state.instruments[item.symbol]?.logoUrl,
                    onClick = { actions.onOpenInstrument(item.symbol) },
                )
            }
        }
    }
}

private fun androidx.compose.foundation.lazy.LazyListScope.moversSection(
    state: DiscoverUiState,
    actions: DiscoverActions,
    viewModel: DiscoverViewModel,
) {
    item(key = "movers_header") {
        SectionHeader(
            title = stringResource(R.string.discover_top_movers),
            onViewAll = { actions.onOpenMovers(state.moversDirection) },
        )
    }
    item(key = "movers_chips") {
        LazyRow(
            contentPadding = PaddingValues(horizontal = TxSpace.gutter),
            horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
        ) {
            // Adds one chip per MoverDirection entry in declaration order, keyed by enum name. The
            // selected flag is read from state, so a chip only shows as selected after the view
            // model updates moversDirection.
            items(items = MoverDirection.entries, key = { it.name }) { direction ->
                CategoryChip(
                    label = moverDirectionLabel(direction),
                    selected = direction == state.moversDirection,
                    onClick = { viewModel.setMoversDirection(direction) },
                )
            }
        }
    }
    item(key = "movers") {
        SectionBody(state.movers, onRetry = viewModel::retryMovers) { movers ->
            Column {
                // Rows are placed in a plain Column inside one lazy item, so every mover is
                // composed at once rather than lazily.
                movers.forEach { mover ->
                    MoverRow(
                        mover = mover,
                        instrument = state.instruments[mover.symbol],
                        onClick = { actions.onOpenInstrument(mover.symbol) },
                    )
                }
            }
        }
    }
}

private fun androidx.compose.foundation.lazy.LazyListScope.signalsSection(
    state: DiscoverUiState,
    actions: DiscoverActions,
    viewModel: DiscoverViewModel,
) {
    item(key = "signals_header") {
        SectionHeader(
            title = stringResource(R.string.discover_signals),
            onViewAll = if (state.signedIn) {
                { actions.onOpenSignals(state.signalsCategory) }
            } else null,
        )
    }
    // The chip item is only added for signed-in users, so a signed-out list has no signals_chips
    // key at all.
    if (state.signedIn) {
        item(key = "signals_chips") {
            CategoryChips(
                selected = state.signalsCategory,
                onSelect = viewModel::setSignalsCategory,
            )
        }
    }
    // This is the only section that passes onSignIn, so only here can a SignInRequired failure
    // become the SignInCard. Cards are fixed at 300dp wide and 200dp tall, so the carousel items
    // line up.
    item(key = "signals") {
        SectionBody(
            section = state.signals,
            onRetry = viewModel::retrySignals,
            onSignIn = actions.onSignIn,
        ) { signals ->
            Carousel(items = signals, key = { it.id }, itemWidth = 300.dp) { signal ->
                SignalCard(
                    signal = signal,
                    instrument = state.instruments[signal.symbol],
                    onClick = { actions.onOpenSignal(signal.id) },
                    modifier = Modifier.height(200.dp),
                )
            }
        }
    }
}

private fun androidx.compose.foundation.lazy.LazyListScope.eventsSection(
    state: DiscoverUiState,
    actions: DiscoverActions,
    viewModel: DiscoverViewModel,
) {
    item(key = "events_header") {
        SectionHeader(
            title = stringResource(R.string.discover_events),
            onViewAll = actions.onOpenCalendar,
        )
    }
    item(key = "events") {
        SectionBody(state.events, onRetry = viewModel::retryEvents) { events ->
            val now = rememberNow(1000L)
            Column {
                events.forEach { event ->
                    val startMs = CalendarTimeline.startMs(event) ?: return@forEach
                    // Both the row click and its calendar callback open the calendar screen.
                    EventRow(
                        event = event,
                        phase = CalendarTimeline.phase(startMs, now),
                        startsAtMs = startMs,
                        nowMs = now,
                        onBell = actions.onOpenCalendar,
                        onClick = actions.onOpenCalendar,
                    )
                }
            }
        }
    }
}

private fun androidx.compose.foundation.lazy.LazyListScope.analysisSection(
    state: DiscoverUiState,
    actions: DiscoverActions,
    viewModel: DiscoverViewModel,
) {
    item(key = "analysis_header") {
        SectionHeader(
            title = stringResource(R.string.discover_analysis),
            onViewAll = { actions.onOpenArticles(ArticleKind.ANALYSIS, null) },
        )
    }
    item(key = "analysis") {
        SectionBody(state.analysis, onRetry = viewModel::retryAnalysis) { articles ->
            Carousel(items = articles, key = { it.id }, itemWidth = 280.dp) { article ->
                AnalysisCard(
                    article = article,
                    onClick = { actions.onOpenArticle(article.slug) },
                )
            }
        }
    }
}

private fun androidx.compose.foundation.lazy.LazyListScope.newsSection(
    state: DiscoverUiState,
    actions: DiscoverActions,
    viewModel: DiscoverViewModel,
) {
    item(key = "news_header") {
        SectionHeader(
            title = stringResource(R.string.discover_news),
            onViewAll = { actions.onOpenArticles(ArticleKind.NEWS, state.newsCategory) },
        )
    }
    // Unlike the signals chips, the news chips are always shown, whatever the sign-in state.
    item(key = "news_chips") {
        CategoryChips(
            selected = state.newsCategory,
            onSelect = viewModel::setNewsCategory,
        )
    }
    item(key = "news") {
        SectionBody(state.news, onRetry = viewModel::retryNews) { articles ->
            Column {
                // Like the movers, news rows are composed eagerly in a Column inside a single lazy
                // item.
                articles.forEach { article ->
                    NewsRow(
                        article = article,
                        onClick = { actions.onOpenArticle(article.slug) },
                    )
                }
            }
        }
    }
}

// ---- Section body shell --------------------------------------------------------------------

/**
 * Loading block / error block (or a sign-in card when the section requires sign-in) /
 * the section's empty message when it has no data / the section content.
 */
@Composable
private fun <T> SectionBody(
    section: SectionState<List<T>>,
    onRetry: () -> Unit,
    onSignIn: (() -> Unit)? = null,
    content: @Composable (List<T>) -> Unit,
) {
    // Loading is matched by equality as a single object, while Failed and Loaded are matched by
    // type and carry their payloads.
    when (section) {
        SectionState.Loading -> LoadingBlock()
        is SectionState.Failed -> {
            // The sign-in card needs both conditions. With no onSignIn callback, a SignInRequired
            // error falls through to ErrorBlock, which then gets a null onSignIn.
            if (section.error == DiscoverError.SignInRequired && onSignIn != null) {
                SignInCard(onSignIn = onSignIn)
            } else {
                ErrorBlock(error = section.error, onRetry = onRetry, onSignIn = onSignIn)
            }
        }
        is SectionState.Loaded -> {
            // An empty loaded list shows the shared empty message, so content lambdas never
            // receive an empty list.
            if (section.data.isEmpty()) {
                Text(
                    text = stringResource(R.string.discover_section_empty),
                    style = TxType.bodyM,
                    color = TxTheme.colors.textSecondary,
                    modifier = Modifier.padding(
                        horizontal = TxSpace.gutter,
                        vertical = TxSpace.s3,
                    ),
                )
            } else {
                content(section.data)
            }
        }
    }
}

@Composable
private fun SignInCard(onSignIn: () -> Unit) {
    // Modifier order matters here. The first padding is an outer margin, clip and background then
    // fill the area inside that margin, and the last padding insets the text from the rounded
    // edge.
    Column(
        modifier = Modifier
            .padding(horizontal = TxSpace.gutter)
            .fillMaxWidth()
            .clip(RoundedCornerShape(TxRadius.l))
            .background(TxTheme.colors.surface1)
            .padding(TxSpace.gutter),
    ) {
        Text(
            text = stringResource(R.string.discover_signals_sign_in_title),
            style = TxType.titleS,
            color = TxTheme.colors.textPrimary,
        )
        Text(
            text = stringResource(R.string.discover_signals_sign_in_body),
            style = TxType.bodyM,
            color = TxTheme.colors.textSecondary,
            modifier = Modifier.padding(top = TxSpace.s2),
        )
        // The button calls the caller's onSignIn directly and holds no state of its own.
        TxButton(
            text = stringResource(R.string.discover_sign_in),
            onClick = onSignIn,
            variant = TxButtonVariant.TONAL,
            modifier = Modifier.padding(top = TxSpace.s4),
        )
    }
}

/** A horizontally snapping carousel with gutter padding and fixed-width items. */
@Composable
private fun <T> Carousel(
    items: List<T>,
    key: (T) -> Any,
    itemWidth: Dp = 220.dp,
    itemContent: @Composable (T) -> Unit,
) {
    // The scroll state is remembered within the carousel's own lazy item, and the snap fling
    // behaviour uses it to settle flings on item boundaries.
    val listState = rememberLazyListState()
    val flingBehavior = rememberSnapFlingBehavior(listState)
    LazyRow(
        state = listState,
        contentPadding = PaddingValues(horizontal = TxSpace.gutter),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s4),
        flingBehavior = flingBehavior,
    ) {
        // Items are keyed with the caller's key function, so keys must be unique within one
        // carousel. The Box fixes each item's width (220dp unless overridden), so fillMaxWidth
        // inside the content fills just that width.
        items(items = items, key = key) { value ->
            Box(Modifier.width(itemWidth)) { itemContent(value) }
        }
    }
}

// ---- Most traded card ----------------------------------------------------------------------

@Composable
private fun MostTradedCard(
    item: MostTradedDto,
    logoUrl: String?,
    onClick: () -> Unit,
) {
    // Clip comes before background and clickable, so the fill and the click ripple both keep the
    // rounded shape. The inner padding comes after clickable, so the whole card, padding included,
    // responds to taps.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(TxRadius.l))
            .background(TxTheme.colors.surface1)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(TxSpace.gutter),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column the width left over after the 36dp logo, and the
            // display name is cut to one line with an ellipsis.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.symbol,
                    style = TxType.titleS,
                    color = TxTheme.colors.textPrimary,
                )
                Text(
                    text = item.displayName,
                    style = TxType.bodyS,
                    color = TxTheme.colors.textTertiary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            InstrumentLogo(symbol = item.symbol, logoUrl = logoUrl, size = 36.dp)
        }
        // The bar gets only the buy percentage from the item and draws below the title row with
        // top spacing.
        SentimentBar(
            buyPercent = item.buyPercent,
            modifier = Modifier.padding(top = TxSpace.s4),
        )
    }
}
