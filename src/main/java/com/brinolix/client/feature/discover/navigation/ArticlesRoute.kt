/*
 * Serializable destination for an article list chosen by kind; category is optional and defaults
 * to null.
 */
package com.brinolix.client.feature.discover.navigation

import kotlinx.serialization.Serializable

@Serializable
data class ArticlesRoute(
    val kind: String,
    val category: String? = null,
)
