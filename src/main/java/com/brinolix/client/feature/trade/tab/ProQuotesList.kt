/*
 * The Quotes page body. A switch picks My list or All markets. All markets adds a search field
 * over the whole catalogue and, while no search is open, the market tabs and their chips. Below
 * comes one of: the catalogue's loading or failed state, the search results, an empty state fitting
 * the list shown, or the quote rows themselves. A row tap opens the row menu (trade, chart, info,
 * alert); the star toggles the favourite. The first visible row is reported so the view model can
 * move its quote-subscription window.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.component.EmptyStateLink
import com.brinolix.client.core.designsystem.component.FilterChipItem
import com.brinolix.client.core.designsystem.component.SegmentedControl
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.ChipFilterKind
import com.brinolix.client.feature.trade.domain.QuoteSegment
import com.brinolix.client.feature.trade.domain.QuoteTab
import com.brinolix.client.feature.trade.ui.ChoiceChips
import com.brinolix.client.feature.trade.ui.ErrorBlock
import com.brinolix.client.feature.trade.ui.ListHeader
import com.brinolix.client.feature.trade.ui.LoadingBlock
import com.brinolix.client.feature.trade.ui.countryName
import com.brinolix.client.feature.trade.ui.quoteTabLabel
import kotlinx.coroutines.flow.distinctUntilChanged

/** Chip key standing for "no chip filter". */
private const val ALL_CHIPS = ""

/** The Quotes page: segment switch, market filters or search, and the quote rows. */
@Composable
internal fun ProQuotesList(
    ui: QuotesUiState,
    signedIn: Boolean,
    actions: QuotesActions,
    onOpenAddSymbol: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Gates the search field, the market filters, the search-results branch and the footer. A
    // search left open while My list is showing is ignored here, so My list always shows its own
    // rows.
    val allMarkets = ui.segment == QuoteSegment.ALL_MARKETS
    // A null search means the search is closed. A non-null one means it is open, even if its query
    // is still blank.
    val search = ui.search
    Column(modifier.fillMaxSize()) {
        // The selected index is the segment's ordinal, and a tap maps the index back through
        // QuoteSegment.entries. The two labels must stay in the enum's declaration order, My list
        // then All markets, or a tap would select the other segment.
        SegmentedControl(
            options = listOf(stringResource(R.string.trade_quotes_my_list), stringResource(R.string.trade_quotes_all_markets)),
            selectedIndex = ui.segment.ordinal,
            onSelect = { actions.onSelectSegment(QuoteSegment.entries[it]) },
            modifier = Modifier.fillMaxWidth().padding(horizontal = TxSpace.gutter, vertical = TxSpace.s2),
        )
        if (allMarkets) {
            // The query is null while the search is closed. The field then shows empty text, and
            // focusing it opens the search.
            SearchField(query = search?.query, focusRequest = ui.searchFocusRequest, actions = actions)
            // The market tabs and chips narrow the list only while no search is open.
            if (search == null) MarketFilters(ui, actions)
        }
        when {
            // The branches are tried in order, so search results win over the catalogue's loading
            // and failed states. An open search with a blank query, such as right after the field
            // gains focus, falls through to the normal rows. The market filters stay hidden
            // because the search is non-null.
            allMarkets && search != null && search.query.isNotBlank() -> QuoteRows(
                items = search.results,
                ui = ui,
                actions = actions,
                highlight = search.query,
                empty = { EmptyState(Icons.Rounded.Search, stringResource(R.string.trade_search_empty_title), stringResource(R.string.trade_search_empty_subtitle)) },
            )
            // Loading is shown only while no rows exist yet, so rows already on screen stay
            // visible during a reload. FAILED is checked without looking at the items, so a
            // failure replaces any rows shown.
            ui.catalogStatus == CatalogStatus.LOADING && ui.items.isEmpty() -> LoadingBlock()
            ui.catalogStatus == CatalogStatus.FAILED -> ErrorBlock(
                message = stringResource(R.string.trade_quotes_failed),
                onRetry = actions.onRetry,
            )
            else -> QuoteRows(
                items = ui.items,
                ui = ui,
                actions = actions,
                highlight = null,
                header = if (ui.showingDefaultList) {
                    { ListHeader(stringResource(R.string.trade_tab_popular)) }
                } else null,
                footer = if (!allMarkets) {
                    {
                        // Only My list gets this footer, which leads to the add-symbol screen. On
                        // All markets the footer is null.
                        TxButton(
                            text = stringResource(R.string.trade_quotes_browse_all),
                            onClick = onOpenAddSymbol,
                            variant = TxButtonVariant.TEXT,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                } else null,
                empty = { EmptyList(ui, signedIn, actions, onOpenAddSymbol) },
            )
        }
    }
}

/** The All markets search field; focusing it opens the search and a new [focusRequest] focuses it. */
@Composable
private fun SearchField(query: String?, focusRequest: Int, actions: QuotesActions) {
    // The requester is remembered so the same instance stays attached to the field across
    // recompositions.
    val focus = remember { FocusRequester() }
    // The effect restarts whenever the counter changes. It also runs when the field enters
    // composition, so a nonzero value focuses the field then too.
    LaunchedEffect(focusRequest) {
        // Zero means no request has been made, so the first composition does not pull focus. Each
        // later increment, such as 1 to 2, focuses the field again.
        if (focusRequest > 0) focus.requestFocus()
    }
    // Focus opens the search only when the query is null. Refocusing an already open search does
    // not call onOpenSearch again.
    TxTextField(
        value = query.orEmpty(),
        onValueChange = actions.onQuery,
        placeholder = stringResource(R.string.trade_quotes_search_hint),
        leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = null, tint = TxTheme.colors.textTertiary) },
        trailingIcon = if (query != null) {
            {
                // This button exists only while the search is open, and it closes the search
                // rather than just clearing the text.
                IconButton(onClick = actions.onCloseSearch) {
                    Icon(Icons.Rounded.Close, contentDescription = stringResource(R.string.trade_search_clear))
                }
            }
        } else null,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s2)
            .focusRequester(focus)
            .onFocusChanged { if (it.isFocused && query == null) actions.onOpenSearch() },
    )
}

/** The market tabs, then the tab's chip strip (currencies or countries) when it has one. */
@Composable
private fun MarketFilters(ui: QuotesUiState, actions: QuotesActions) {
    // Each tab chip carries its tab key. QuoteTab.fromKey turns a tapped key back into a tab, and
    // a key it does not recognise returns null, so the tap does nothing.
    ChoiceChips(
        items = ui.tabs.map { FilterChipItem(it.key, quoteTabLabel(it), it == ui.selectedTab) },
        onSelect = { key -> QuoteTab.fromKey(key)?.let(actions.onSelectTab) },
        modifier = Modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s2),
    )
    // The second strip appears only when the selected tab supplies chips.
    if (ui.chips.isNotEmpty()) {
        // The All chip uses the ALL_CHIPS key and is selected when no chip is. A tap on it is
        // mapped back to null in onSelect below.
        val all = FilterChipItem(ALL_CHIPS, stringResource(R.string.trade_chip_all), ui.selectedChip == null)
        ChoiceChips(
            items = listOf(all) + ui.chips.map { chip ->
                val label = if (ui.chipKind == ChipFilterKind.COUNTRY) countryName(chip) else chip
                // The key and the selection check use the raw chip value. Only the label is turned
                // into a country name, and only for the COUNTRY kind.
                FilterChipItem(chip, label, chip == ui.selectedChip)
            },
            onSelect = { key -> actions.onSelectChip(key.takeIf { it != ALL_CHIPS }) },
            modifier = Modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s2),
        )
    }
}

/**
 * The quote rows in a lazy list, or [empty] when there are none. A row tap opens its menu and the
 * star toggles the favourite; rows whose quote is still missing are noted at the end.
 */
@Composable
private fun QuoteRows(
    items: List<QuoteItem>,
    ui: QuotesUiState,
    actions: QuotesActions,
    highlight: String?,
    empty: @Composable () -> Unit,
    header: (@Composable () -> Unit)? = null,
    footer: (@Composable () -> Unit)? = null,
) {
    // With no items, only the empty content is drawn. The header, the footer, the awaiting note
    // and the visible-row reporting are all skipped.
    if (items.isEmpty()) {
        empty()
        return
    }
    val listState = rememberLazyListState()
    // The effect is keyed on the remembered list state, so it starts once while this list stays in
    // composition and keeps collecting as the list scrolls.
    LaunchedEffect(listState) {
        // Scrolling within the same first row emits the same index, so distinctUntilChanged stops
        // repeated reports. The index counts every lazy item, including the header. With the
        // Popular header shown, index 0 is the header and the first quote row is index 1.
        snapshotFlow { listState.firstVisibleItemIndex }.distinctUntilChanged().collect { actions.onFirstVisibleRow(it) }
    }
    // Items are emitted in a fixed order: optional header, quote rows, awaiting note, then
    // optional footer.
    LazyColumn(Modifier.fillMaxSize(), state = listState) {
        header?.let { item(key = "header") { it() } }
        // Rows are keyed by symbol, so the list must not repeat a symbol. No symbol may equal the
        // fixed keys header, awaiting or footer, because lazy list keys must be unique.
        items(items, key = { it.instrument.symbol }) { item ->
            val symbol = item.instrument.symbol
            // The symbol is captured once so that both the row tap and the star refer to this
            // row's instrument.
            ProQuoteRowView(
                row = item.pro,
                mode = ui.viewMode,
                onClick = { actions.onOpenRowMenu(symbol) },
                highlight = highlight,
                trailing = {
                    IconButton(onClick = { actions.onToggleFavorite(symbol) }) {
                        // The icon, its spoken description and its tint all follow the favourite
                        // flag, so a filled star means a tap removes the favourite.
                        Icon(
                            imageVector = if (item.favorite) Icons.Rounded.Star else Icons.Rounded.StarOutline,
                            contentDescription = stringResource(
                                if (item.favorite) R.string.trade_quotes_star_remove else R.string.trade_quotes_star_add,
                            ),
                            tint = if (item.favorite) TxTheme.colors.warning else TxTheme.colors.textTertiary,
                        )
                    }
                },
            )
        }
        // The note sits after all rows and before the footer. It tells the user that some listed
        // rows have no price yet.
        if (ui.awaitingQuotes) {
            item(key = "awaiting") {
                Text(
                    text = stringResource(R.string.trade_waiting_for_price),
                    style = TxType.bodyS,
                    color = TxTheme.colors.textTertiary,
                    modifier = Modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
                )
            }
        }
        // The footer is added last, so on My list the browse button follows every row.
        footer?.let { item(key = "footer") { it() } }
    }
}

/** The empty state for the list shown: My list (signed in or out), open markets or any other tab. */
@Composable
private fun EmptyList(ui: QuotesUiState, signedIn: Boolean, actions: QuotesActions, onOpenAddSymbol: () -> Unit) {
    // The cases are tried in order. The signed-out case must come first because the second case
    // also matches My list. The tab-based cases apply only on All markets, since My list always
    // stops at one of the first two.
    when {
        ui.segment == QuoteSegment.MY_LIST && !signedIn -> EmptyState(
            icon = Icons.Rounded.StarOutline,
            title = stringResource(R.string.trade_favorites_signed_out_title),
            subtitle = stringResource(R.string.trade_favorites_signed_out_subtitle),
            actionLabel = stringResource(R.string.trade_log_in),
            onAction = actions.onSignIn,
        )
        ui.segment == QuoteSegment.MY_LIST -> EmptyState(
            icon = Icons.Rounded.StarOutline,
            title = stringResource(R.string.trade_favorites_empty_title),
            subtitle = stringResource(R.string.trade_favorites_empty_subtitle),
            links = listOf(
                EmptyStateLink(stringResource(R.string.trade_quotes_browse_all), onOpenAddSymbol),
                EmptyStateLink(stringResource(R.string.trade_link_discover), actions.onOpenDiscover),
            ),
        )
        // Open markets gets its own message. Any other tab with no rows uses the generic tab
        // message.
        ui.selectedTab == QuoteTab.OpenMarkets -> EmptyState(
            icon = Icons.Rounded.Search,
            title = stringResource(R.string.trade_open_markets_empty_title),
            subtitle = stringResource(R.string.trade_open_markets_empty_subtitle),
        )
        else -> EmptyState(
            icon = Icons.Rounded.Search,
            title = stringResource(R.string.trade_tab_empty_title),
            subtitle = stringResource(R.string.trade_tab_empty_subtitle),
        )
    }
}
