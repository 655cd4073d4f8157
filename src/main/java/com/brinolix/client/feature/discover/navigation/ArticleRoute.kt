/*
 * Serializable destination key that identifies one article by its slug string.
 */
package com.brinolix.client.feature.discover.navigation

import kotlinx.serialization.Serializable

@Serializable
data class ArticleRoute(val slug: String)
