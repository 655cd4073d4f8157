package com.brinolix.client.feature.discover.articles

import com.brinolix.client.core.model.NewsArticleDto
import com.brinolix.client.feature.discover.data.DiscoverError

/** Screen state for the article reader. */
data class ArticleUiState(
    val loading: Boolean = true,
    val article: NewsArticleDto? = null,
    val error: DiscoverError? = null,
)
