/*
 * Shows a searchable, category-filtered list of news or analysis articles, driven by three
 * lifecycle-aware state flows from ArticlesViewModel. Text edits and chip taps go straight back to
 * the view model through setQuery and setCategory, and the articles state then picks a loading,
 * error, empty or list view. A snapshot flow watches the list's last visible index and calls
 * loadMore as the user nears the end. While a page is loading, a spinner row is appended, and a
 * failed page adds an inline error row. The view model's kind switches the title, item compactness
 * and spacing between news and analysis.
 */
package com.brinolix.client.feature.discover.articles

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.SearchOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.component.EmptyStateLink
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.model.ArticleKind
import com.brinolix.client.core.model.NewsListItemDto
import com.brinolix.client.feature.discover.R
import com.brinolix.client.feature.discover.ui.AnalysisCard
import com.brinolix.client.feature.discover.ui.CategoryChips
import com.brinolix.client.feature.discover.ui.DiscoverPage
import com.brinolix.client.feature.discover.ui.ErrorBlock
import com.brinolix.client.feature.discover.ui.LoadingBlock
import com.brinolix.client.feature.discover.ui.NewsRow

/** Infinite-scroll list for news or analyses with search and category chips. */
@Composable
fun ArticlesScreen(onBack: () -> Unit, onOpenArticle: (String) -> Unit, viewModel: ArticlesViewModel = hiltViewModel()) {
    val category by viewModel.category.collectAsStateWithLifecycle()
    val query by viewModel.query.collectAsStateWithLifecycle()
    val articles by viewModel.articles.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    val focusManager = LocalFocusManager.current
    // A single flag that selects the analysis title, compact article rows and spaced-out list
    // layout.
    val analysis = viewModel.kind == ArticleKind.ANALYSIS

    // Endless scroll: request the next page when the last visible item nears the end.
    LaunchedEffect(listState) {
        // Keyed on listState, so the effect starts once and keeps running. snapshotFlow emits only
        // when the index actually changes, and an empty layout reports 0.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .collect { last ->
                val total = listState.layoutInfo.totalItemsCount
                // With 20 items and a threshold of 5, loadMore fires once the last visible index
                // reaches 15, and again for each later index. Lists of 5 or fewer items never
                // request more.
                if (total > LOAD_MORE_THRESHOLD && last >= total - LOAD_MORE_THRESHOLD) viewModel.loadMore()
            }
    }

    DiscoverPage(
        title = stringResource(if (analysis) R.string.discover_analysis else R.string.discover_news),
        onBack = onBack,
    ) {
        // The query updates on every keystroke, so the keyboard's Search action only has to
        // dismiss the keyboard.
        TxTextField(
            value = query,
            onValueChange = viewModel::setQuery,
            label = stringResource(R.string.discover_search_titles),
            modifier = Modifier.padding(horizontal = TxSpace.gutter),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { focusManager.clearFocus() }),
            trailingIcon = if (query.isNotEmpty()) {
                { IconButton(onClick = { viewModel.setQuery("") }) { Icon(Icons.Rounded.Close, null) } }
            } else {
                null
            },
        )
        // The chips display the current category and pass the user's choice to setCategory.
        CategoryChips(category, viewModel::setCategory, Modifier.padding(vertical = TxSpace.s3))

        val error = articles.error
        // Branch order matters. A full load hides even existing items. An error fills the screen
        // only when there is nothing to show, and otherwise it becomes the list's last row.
        when {
            articles.loading -> LoadingBlock()
            articles.items.isEmpty() && error != null -> ErrorBlock(error, viewModel::retry)
            // The subtitle tells apart an empty feed from a search that found no matches.
            articles.items.isEmpty() -> EmptyState(
                icon = Icons.Rounded.SearchOff,
                title = stringResource(R.string.discover_articles_empty_title),
                subtitle = stringResource(
                    if (query.isBlank()) {
                        R.string.discover_articles_empty_subtitle
                    } else {
                        R.string.discover_search_empty_subtitle
                    },
                ),
                links = if (query.isBlank() && category == null) {
                    // The reset link appears only when a query or category is active, and it
                    // clears both at once.
                    emptyList()
                } else {
                    listOf(
                        EmptyStateLink(stringResource(R.string.discover_filter_reset)) {
                            viewModel.setQuery("")
                            viewModel.setCategory(null)
                        },
                    )
                },
            )
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(bottom = TxSpace.s8),
                verticalArrangement = if (analysis) {
                    Arrangement.spacedBy(TxSpace.s4)
                } else {
                    Arrangement.Top
                },
            ) {
                // Rows are keyed by article id, so they keep their state when pages are appended.
                // Compose rejects duplicate keys, so ids must be unique.
                items(articles.items, key = { it.id }) { article ->
                    ArticleItem(article, compact = analysis, onOpenArticle = onOpenArticle)
                }
                // The trailing spinner and error rows use fixed keys, so each is added at most
                // once.
                if (articles.loadingMore) item(key = "more") { LoadingBlock() }
                if (error != null) item(key = "error") { ErrorBlock(error, viewModel::retry) }
            }
        }
    }
}

/**
 * One list entry: an analysis card inset by the gutter when [compact], otherwise a full-width news
 * row. Either opens the article by its slug.
 */
@Composable
private fun ArticleItem(item: NewsListItemDto, compact: Boolean, onOpenArticle: (String) -> Unit) {
    if (compact) {
        AnalysisCard(
            article = item,
            onClick = { onOpenArticle(item.slug) },
            modifier = Modifier.padding(horizontal = TxSpace.gutter),
        )
    } else {
        NewsRow(article = item, onClick = { onOpenArticle(item.slug) })
    }
}

/** Trigger the next-page request this many items before the list actually ends. */
private const val LOAD_MORE_THRESHOLD = 5
