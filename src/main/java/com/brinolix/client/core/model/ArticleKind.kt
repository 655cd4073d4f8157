/*
 * Serializable article kinds; kotlinx.serialization encodes each constant by its name, e.g.
 * "NEWS".
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class ArticleKind { NEWS, ANALYSIS, EDUCATION, VIDEO }
