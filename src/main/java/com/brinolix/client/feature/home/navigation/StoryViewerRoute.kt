package com.brinolix.client.feature.home.navigation

import kotlinx.serialization.Serializable

/**
 * Story viewer destination. Carries the group id only.
 */
@Serializable
data class StoryViewerRoute(val groupId: String)
