/*
 * Carries one news article as a serializable value, where image, source, category, author and
 * video may be null.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * publishedAt is kept as an unparsed string.
 */
@Serializable
data class NewsArticleDto(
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
    val body: String,
    val author: String?,
    val videoUrl: String?,
)
