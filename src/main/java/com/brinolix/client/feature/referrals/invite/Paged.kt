/*
 * Each request goes through started, then either failed or withPage, and each returns a new copy.
 */
package com.brinolix.client.feature.referrals.invite

import com.brinolix.client.core.model.Paginated
import com.brinolix.client.feature.referrals.ui.UiText

/**
 * One paginated feed: accumulated [items], the last loaded [page]
 * and the server [total]. Load page 1, then append pages while
 * [canLoadMore]; a reload restarts from page 1.
 */
data class Paged<T>(
    val items: List<T> = emptyList(),
    val page: Int = 0,
    val total: Int = 0,
    val loading: Boolean = false,
    val error: UiText? = null,
) {
    val loaded: Boolean get() = page > 0

    /**
     * Example: 20 items of total 45 with no request in flight gives true; 45 of 45, or any state
     * before the first page, gives false.
     */
    val canLoadMore: Boolean get() = loaded && !loading && items.size < total

    /**
     * The page number a load should request: 1 for a reload or the first
     * load, otherwise the next page after what is already loaded.
     */
    fun nextPage(reload: Boolean): Int = if (reload || !loaded) 1 else page + 1

    fun started(): Paged<T> = copy(loading = true)

    /**
     * Items and page are kept, so rows already shown stay and a retry asks for the same next page.
     */
    fun failed(error: UiText): Paged<T> = copy(loading = false, error = error)

    /**
     * Apply one loaded [result]: replace on the first page, otherwise append
     * unseen items. [key] identifies an item so overlapping pages never
     * duplicate rows.
     */
    fun withPage(result: Paginated<T>, key: (T) -> Any?): Paged<T> {
        // A result page of 0 or 1 replaces everything; later pages are deduplicated by key,
        // keeping the earlier copy.
        val merged =
            if (result.page <= 1) result.items
            else (items + result.items).distinctBy(key)
        // The page is clamped to at least 1, so loaded becomes true even when the server reports
        // page 0.
        return copy(
            items = merged,
            page = result.page.coerceAtLeast(1),
            total = result.total,
            loading = false,
            error = null,
        )
    }
}
