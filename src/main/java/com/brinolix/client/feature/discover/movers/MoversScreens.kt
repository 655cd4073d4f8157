/*
 * Renders two full-screen market lists, top movers and most traded, which share a filter-chip row,
 * a bottom-sheet option picker and one list container. Each screen collects state and instruments
 * from its view-model and keeps which picker is open in saveable local state. A picked option goes
 * back through updateFilter as a copied filter, and the sheet is then closed. MarketList shows
 * loading, error, empty or the rows, in that order of priority. PeriodSheet and CategorySheet
 * serve both screens, while the direction picker is written inline in TopMoversScreen only.
 */
package com.brinolix.client.feature.discover.movers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.BarChart
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.component.TxFilterChip
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.model.InstrumentCategory
import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.core.model.MarketPeriod
import com.brinolix.client.core.model.MostTradedDto
import com.brinolix.client.core.model.MoverDirection
import com.brinolix.client.core.model.MoverDto
import com.brinolix.client.feature.discover.R
import com.brinolix.client.feature.discover.data.DiscoverError
import com.brinolix.client.feature.discover.domain.ContentTaxonomy
import com.brinolix.client.feature.discover.ui.DiscoverPage
import com.brinolix.client.feature.discover.ui.ErrorBlock
import com.brinolix.client.feature.discover.ui.LoadingBlock
import com.brinolix.client.feature.discover.ui.MostTradedRow
import com.brinolix.client.feature.discover.ui.MoverRow
import com.brinolix.client.feature.discover.ui.OptionRow
import com.brinolix.client.feature.discover.ui.OptionSheet
import com.brinolix.client.feature.discover.ui.categoryLabel
import com.brinolix.client.feature.discover.ui.marketPeriodLabel
import com.brinolix.client.feature.discover.ui.moverDirectionLabel

/**
 * Полные списки рынка раздела Discover: лидеры движения и самые торгуемые.
 * Категории берутся из общего [ContentTaxonomy], фильтр хранится во view-model.
 */

@Composable
internal fun TopMoversScreen(
    onBack: () -> Unit,
    onOpenInstrument: (String) -> Unit,
    viewModel: TopMoversViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val instruments by viewModel.instruments.collectAsStateWithLifecycle()
    // Holds which picker is open, with null meaning none. rememberSaveable keeps an open sheet
    // across activity recreation such as rotation, while the filter itself lives in the
    // view-model.
    var sheet by rememberSaveable { mutableStateOf<MarketSheet?>(null) }
    // Chips and sheets all compare against this one snapshot of the filter, so they agree within a
    // single composition.
    val filter = state.filter

    DiscoverPage(stringResource(R.string.discover_top_movers), onBack = onBack) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
            horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
        ) {
            // Stable keys let the lazy row keep each chip's identity. A chip is drawn as selected
            // only when its value differs from the default, which here is BOTH.
            item(key = "direction") {
                TxFilterChip(
                    label = moverDirectionLabel(filter.direction),
                    selected = filter.direction != MoverDirection.BOTH,
                    onClick = { sheet = MarketSheet.DIRECTION },
                )
            }
            // Highlighted only when the period is anything other than DAY, the default.
            item(key = "period") {
                TxFilterChip(
                    label = marketPeriodLabel(filter.period),
                    selected = filter.period != MarketPeriod.DAY,
                    onClick = { sheet = MarketSheet.PERIOD },
                )
            }
            // A null category means no category restriction, so the chip lights up only once a
            // category is chosen.
            item(key = "category") {
                TxFilterChip(
                    label = categoryLabel(filter.category),
                    selected = filter.category != null,
                    onClick = { sheet = MarketSheet.CATEGORY },
                )
            }
        }
        // The content lambda is used only when the list is neither loading, failed nor empty. The
        // retry callback is passed only to the error state.
        MarketList(
            loading = state.loading,
            error = state.error,
            isEmpty = state.items.isEmpty(),
            onRetry = viewModel::load,
        ) {
            // Rows are keyed by symbol, and Compose requires lazy keys to be unique, so a
            // duplicate symbol in state.items would throw at layout time.
            items(state.items, key = { it.symbol }) { item ->
                MarketRow(item = item, instruments = instruments, onOpenInstrument = onOpenInstrument)
            }
        }
    }

    // Every onSelect applies the filter change first and then sets sheet to null to close the
    // picker. onDismiss only closes it and leaves the filter unchanged.
    when (sheet) {
        MarketSheet.DIRECTION -> OptionSheet(
            title = stringResource(R.string.discover_filter_direction),
            onDismiss = { sheet = null },
        ) {
            // Lists every MoverDirection in declaration order. Tapping the option already selected
            // still calls updateFilter with an equal value.
            MoverDirection.entries.forEach { direction ->
                OptionRow(
                    label = moverDirectionLabel(direction),
                    selected = filter.direction == direction,
                    onClick = {
                        viewModel.updateFilter { it.copy(direction = direction) }
                        sheet = null
                    },
                )
            }
        }
        // Period picking goes through the shared PeriodSheet. The screen supplies the write to its
        // own view-model.
        MarketSheet.PERIOD -> PeriodSheet(
            selected = filter.period,
            onDismiss = { sheet = null },
            onSelect = {
                viewModel.updateFilter { f -> f.copy(period = it) }
                sheet = null
            },
        )
        // The chosen category may be null, and it is stored as-is through copy.
        MarketSheet.CATEGORY -> CategorySheet(
            selected = filter.category,
            onDismiss = { sheet = null },
            onSelect = {
                viewModel.updateFilter { f -> f.copy(category = it) }
                sheet = null
            },
        )
        // With no sheet open, nothing extra is composed.
        null -> Unit
    }
}

/**
 * Same structure as TopMoversScreen, but there is no direction chip or picker, so only period and
 * category can change this filter.
 */
@Composable
internal fun MostTradedScreen(
    onBack: () -> Unit,
    onOpenInstrument: (String) -> Unit,
    viewModel: MostTradedViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val instruments by viewModel.instruments.collectAsStateWithLifecycle()
    var sheet by rememberSaveable { mutableStateOf<MarketSheet?>(null) }
    val filter = state.filter

    DiscoverPage(stringResource(R.string.discover_most_traded), onBack = onBack) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
            horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
        ) {
            item(key = "period") {
                TxFilterChip(
                    label = marketPeriodLabel(filter.period),
                    selected = filter.period != MarketPeriod.DAY,
                    onClick = { sheet = MarketSheet.PERIOD },
                )
            }
            item(key = "category") {
                TxFilterChip(
                    label = categoryLabel(filter.category),
                    selected = filter.category != null,
                    onClick = { sheet = MarketSheet.CATEGORY },
                )
            }
        }
        MarketList(
            loading = state.loading,
            error = state.error,
            isEmpty = state.items.isEmpty(),
            onRetry = viewModel::load,
        ) {
            items(state.items, key = { it.symbol }) { item ->
                MarketRow(item = item, instruments = instruments, onOpenInstrument = onOpenInstrument)
            }
        }
    }

    when (sheet) {
        MarketSheet.PERIOD -> PeriodSheet(
            selected = filter.period,
            onDismiss = { sheet = null },
            onSelect = {
                viewModel.updateFilter { f -> f.copy(period = it) }
                sheet = null
            },
        )
        MarketSheet.CATEGORY -> CategorySheet(
            selected = filter.category,
            onDismiss = { sheet = null },
            onSelect = {
                viewModel.updateFilter { f -> f.copy(category = it) }
                sheet = null
            },
        )
        // No chip on this screen ever sets DIRECTION. The branch is here only so the when covers
        // every MarketSheet value.
        MarketSheet.DIRECTION, null -> Unit
    }
}

/** Общий контейнер списка рынка (loading/error/empty/list). */
@Composable
private fun MarketList(
    loading: Boolean,
    error: DiscoverError?,
    isEmpty: Boolean,
    onRetry: () -> Unit,
    content: LazyListScope.() -> Unit,
) {
    // The branch order decides the view. For example, loading=true together with a non-null error
    // shows only the loading block, and an error with empty items shows the error, not the empty
    // state.
    when {
        loading -> LoadingBlock()
        error != null -> ErrorBlock(error, onRetry = onRetry)
        // Reached only when not loading and with no error, so an empty list here is a genuine
        // empty result.
        isEmpty -> EmptyState(
            icon = Icons.Rounded.BarChart,
            title = stringResource(R.string.discover_market_empty_title),
            subtitle = stringResource(R.string.discover_market_empty_subtitle),
        )
        else -> LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = TxSpace.s8),
            content = content,
        )
    }
}

/** One top-movers row; the symbol's instrument, when known, supplies the logo. */
@Composable
private fun MarketRow(
    item: MoverDto,
    instruments: Map<String, InstrumentListItemDto>,
    onOpenInstrument: (String) -> Unit,
) = MoverRow(mover = item, instrument = instruments[item.symbol], onClick = { onOpenInstrument(item.symbol) })

/** One most-traded row, looked up and opened by symbol like the movers row. */
@Composable
private fun MarketRow(
    item: MostTradedDto,
    instruments: Map<String, InstrumentListItemDto>,
    onOpenInstrument: (String) -> Unit,
) = MostTradedRow(item = item, instrument = instruments[item.symbol], onClick = { onOpenInstrument(item.symbol) })

/**
 * Lists every MarketPeriod and reports the tapped one. Closing the sheet is left to the caller's
 * onSelect and onDismiss.
 */
@Composable
private fun PeriodSheet(
    selected: MarketPeriod,
    onDismiss: () -> Unit,
    onSelect: (MarketPeriod) -> Unit,
) {
    OptionSheet(
        title = stringResource(R.string.discover_filter_period),
        onDismiss = onDismiss,
    ) {
        // The selected mark uses equality, so exactly one row matches the current period.
        MarketPeriod.entries.forEach { period ->
            OptionRow(
                label = marketPeriodLabel(period),
                selected = selected == period,
                onClick = { onSelect(period) },
            )
        }
    }
}

/**
 * Option rows come from the shared ContentTaxonomy.categories in its order. The selected check
 * uses equality, which also holds when both sides are null.
 */
@Composable
private fun CategorySheet(
    selected: InstrumentCategory?,
    onDismiss: () -> Unit,
    onSelect: (InstrumentCategory?) -> Unit,
) {
    OptionSheet(
        title = stringResource(R.string.discover_filter_assets),
        onDismiss = onDismiss,
    ) {
        // Each row passes its own category to onSelect. Whether an unfiltered choice appears
        // depends only on what ContentTaxonomy.categories contains.
        ContentTaxonomy.categories.forEach { category ->
            OptionRow(
                label = categoryLabel(category),
                selected = selected == category,
                onClick = { onSelect(category) },
            )
        }
    }
}
