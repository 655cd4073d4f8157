/*
 * Serializable story group holding a title, cover image URL, seen flag and its slides.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class StoryGroupDto(
    val id: String,
    val title: String,
    val coverImageUrl: String,
    val seen: Boolean,
    val slides: List<StorySlideDto>
)
