/*
 * Drives a paged article list whose requests depend on the fixed kind, the selected category and
 * the trimmed search text. Every change to category or query ends in reload, which reads both
 * current values and hands a fresh page fetcher to PagedLoader. loadMore and retry go to the
 * loader without rebuilding the request. Category changes reload at once, while typed queries
 * first pass through a trimmed, debounced flow.
 */
package com.brinolix.client.feature.discover.articles

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import com.brinolix.client.core.model.ArticleKind
import com.brinolix.client.core.model.InstrumentCategory
import com.brinolix.client.core.model.NewsListItemDto
import com.brinolix.client.feature.discover.data.DiscoverContentRepository
import com.brinolix.client.feature.discover.data.PagedLoader
import com.brinolix.client.feature.discover.data.PagedState
import com.brinolix.client.feature.discover.domain.ContentTaxonomy
import com.brinolix.client.feature.discover.navigation.ArticlesRoute
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * View model for an article list: paged loading, category filter and search. The list kind and
 * the initial category come from [ArticlesRoute]; the screen can also switch categories in place.
 */
@HiltViewModel
class ArticlesViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: DiscoverContentRepository,
) : ViewModel() {

    private val route: ArticlesRoute = savedStateHandle.toRoute()

    /** Which article list this is — fixed for the ViewModel's lifetime. */
    val kind: ArticleKind =
        ArticleKind.entries.firstOrNull { it.name == route.kind } ?: ArticleKind.NEWS

    private val _category = MutableStateFlow<InstrumentCategory?>(ContentTaxonomy.parse(route.category))
    val category: StateFlow<InstrumentCategory?> = _category.asStateFlow()

    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()

    /**
     * The loader gets each item's id through this lambda and launches its work in viewModelScope.
     */
    private val loader = PagedLoader(viewModelScope, { item: NewsListItemDto -> item.id })

    val articles: StateFlow<PagedState<NewsListItemDto>> = loader.state

    init {
        reload()
        // Debounced search: reload once the user stops typing. `drop(1)` skips the initial
        // value already loaded above.
        viewModelScope.launch {
            // Trimming before distinctUntilChanged means edits that only add or remove surrounding
            // spaces never trigger a reload.
            _query
                .map { it.trim() }
                .distinctUntilChanged()
                .drop(1)
                .debounce(SEARCH_DEBOUNCE_MS)
                .collect { reload() }
        }
    }

    fun setCategory(category: InstrumentCategory?) {
        // Selecting the category that is already active, including null twice, returns without a
        // reload.
        if (category == _category.value) return
        _category.value = category
        reload()
    }

    fun setQuery(query: String) {
        // A longer paste is cut to its first 100 characters before it reaches the search flow.
        _query.value = query.take(MAX_QUERY_LENGTH)
    }

    fun loadMore() = loader.loadMore()

    fun retry() = loader.retry()

    private fun reload() {
        val categoryParam = ContentTaxonomy.articleCategory(_category.value)
        // This reads the raw current query, so a category switch while typing uses the text
        // entered so far without waiting for the debounce. Blank text becomes null.
        val queryParam = _query.value.trim().ifEmpty { null }
        loader.reload { page, pageSize ->
            repository.articles(kind, categoryParam, queryParam, page, pageSize)
        }
    }

    private companion object {
        const val MAX_QUERY_LENGTH = 100
        const val SEARCH_DEBOUNCE_MS = 350L
    }
}
