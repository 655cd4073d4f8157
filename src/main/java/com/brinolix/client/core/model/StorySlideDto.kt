/*
 * One serializable story slide: an image, optional texts and link, and a display time in
 * milliseconds.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class StorySlideDto(
    val id: String,
    val imageUrl: String,
    val title: String?,
    val body: String?,
    val ctaLabel: String?,
    val link: String?,
    val durationMs: Long,
)
