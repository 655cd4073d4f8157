/*
 * Holds a snapshot of one paged list, which PagedLoader replaces on each change.
 */
package com.brinolix.client.feature.discover.data

/** Состояние постраничной ленты: накопленные [items] и курсор догрузки. */
data class PagedState<T>(
    val items: List<T> = emptyList(),
    val total: Int = 0,
    val nextPage: Int = 1,
    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val error: DiscoverError? = null,
) {
    /**
     * False while loading; after a load returns total 0, an empty list counts as ended.
     */
    val endReached: Boolean get() = !loading && items.size >= total
}
