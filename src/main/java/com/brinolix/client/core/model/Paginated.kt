/*
 * Holds one serializable page of a list endpoint: the items of that page with the page number,
 * the page size and the total count across all pages.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * One page of [items]; pages count from 1. A reader has reached the end once it holds [total]
 * items.
 */
@Serializable
data class Paginated<T>(
    val items: List<T>,
    val page: Int,
    val pageSize: Int,
    val total: Int,
)
