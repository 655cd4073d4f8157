/*
 * Serializable data for one news article in a list, with optional image, source and category.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Non-nullable fields have no defaults, so decoding requires them present.
 */
@Serializable
data class NewsListItemDto(
    val id: String,
    val slug: String,
    val kind: ArticleKind,
    val title: String,
    val summary: String,
    val imageUrl: String?,
    val source: String?,
    val category: String?,
    val symbols: List<String>,
    val publishedAt: String,
)
