/*
 * Builds a deduplicated paged list in a StateFlow, fetching pages through the function last passed
 * to reload. reload must run first: it stores that function, cancels any running load and resets
 * the state. loadMore and retry reuse the function, and each load reads nextPage from the shared
 * state.
 */
package com.brinolix.client.feature.discover.data

import com.brinolix.client.core.model.Paginated
import com.brinolix.client.core.network.ApiResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Загрузчик постраничных списков.
 *
 * Держит единый paged-список с дедупликацией по [idOf] и счётчиком `total`
 * для определения конца списка.
 */
class PagedLoader<T>(
    private val scope: CoroutineScope,
    private val idOf: (T) -> String,
    private val pageSize: Int = DEFAULT_PAGE_SIZE,
) {
    private val _state = MutableStateFlow(PagedState<T>())
    val state: StateFlow<PagedState<T>> = _state.asStateFlow()

    /**
     * Set only by reload, so until then retry and loadCurrent do nothing.
     */
    private var fetchPage: (suspend (page: Int, size: Int) -> ApiResult<Paginated<T>>)? = null
    private var inflight: Job? = null

    /** Сбрасывает список и начинает загрузку с новым загрузчиком. */
    fun reload(fetch: suspend (page: Int, size: Int) -> ApiResult<Paginated<T>>) {
        fetchPage = fetch
        inflight?.cancel()
        // A fresh state starts at page 1 with loading true, which makes loadMore return early
        // until this load finishes.
        _state.value = PagedState(loading = true)
        inflight = scope.launch { loadCurrent() }
    }

    /** Догружает следующую страницу; игнорируется, если идёт загрузка, есть ошибка или уже в конце. */
    fun loadMore() {
        val s = _state.value
        if (s.loading || s.loadingMore || s.endReached || s.error != null) return
        _state.update { it.copy(loadingMore = true) }
        inflight = scope.launch { loadCurrent() }
    }

    /** Повтор после ошибки: при пустом списке — с начала, иначе со следующей страницы. */
    fun retry() {
        val fetch = fetchPage ?: return
        // An empty list means the first page failed, so loading restarts from page 1.
        if (_state.value.items.isEmpty()) {
            reload(fetch)
        } else {
            // The error is cleared first because loadMore returns early while it is set.
            _state.update { it.copy(error = null) }
            loadMore()
        }
    }

    private suspend fun loadCurrent() {
        val fetch = fetchPage ?: return
        // After a success the page advances, so page 2 becomes nextPage 3. A failure leaves it
        // unchanged, so a retry requests the same page.
        val page = _state.value.nextPage
        when (val result = fetch(page, pageSize)) {
            is ApiResult.Success -> _state.update { current ->
                val seen = current.items.map(idOf).toSet()
                // Overlapping pages such as ids a,b then b,c give a,b,c.
                val fresh = result.data.items.filterNot { seen.contains(idOf(it)) }
                current.copy(
                    items = current.items + fresh,
                    total = result.data.total,
                    nextPage = page + 1,
                    loading = false,
                    loadingMore = false,
                    error = null,
                )
            }
            is ApiResult.Failure -> _state.update {
                it.copy(loading = false, loadingMore = false, error = DiscoverError.of(result))
            }
        }
    }

    private companion object {
        const val DEFAULT_PAGE_SIZE = 20
    }
}
