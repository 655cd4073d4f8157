/*
 * Serializable record of one banner: title, optional subtitle, image, call-to-action label and
 * link, plus its placement and an integer priority.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class BannerDto(
    val id: String,
    val title: String,
    val subtitle: String?,
    val imageUrl: String?,
    val ctaLabel: String?,
    val link: String?,
    val placement: BannerPlacement,
    val priority: Int,
)
