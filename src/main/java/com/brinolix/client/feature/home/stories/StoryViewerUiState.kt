/*
 * Snapshot the story viewer renders; missing means loading finished without finding the group.
 */
package com.brinolix.client.feature.home.stories

import com.brinolix.client.core.model.StoryGroupDto

data class StoryViewerUiState(
	val group: StoryGroupDto? = null,
	val slide: Int = 0,
	val missing: Boolean = false,
)
