/*
 * Keeps the Home story rail as an in-memory StateFlow of story groups for the UI to observe.
 * refresh replaces the list from ContentApi on success, markSeen flips one group locally and
 * reports it on the injected scope, and a watcher started at construction empties the list on
 * sign-out.
 */
package com.brinolix.client.feature.home.data

import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.core.model.StoryGroupDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.api.ContentApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * The story rail behind the Home screen.
 *
 * The list of story groups is held in memory only. Opening a story calls [markSeen], which flips
 * the group's `seen` flag locally and reports it to the server.
 */
@Singleton
class StoriesRepository @Inject constructor(
    private val contentApi: ContentApi,
    private val json: Json,
    sessionRepository: SessionRepository,
    private val scope: CoroutineScope,
) {
    private val _groups = MutableStateFlow<List<StoryGroupDto>>(emptyList())
    val groups: StateFlow<List<StoryGroupDto>> = _groups.asStateFlow()

    init {
        // Clear the list on sign-out.
        scope.launch {
            sessionRepository.isSignedIn()
                .distinctUntilChanged()
                .collect { signedIn ->
                    if (!signedIn) _groups.value = emptyList()
                }
        }
    }

    /** Fetches the story groups and publishes them with unseen groups first. */
    suspend fun refresh(): ApiResult<List<StoryGroupDto>> {
        val result = apiCall(json) { contentApi.stories() }
        // sortedBy is stable and false sorts before true, so [a seen, b unseen, c unseen] becomes
        // [b, c, a], with server order kept within each part.
        if (result is ApiResult.Success) {
            // Unseen groups first.
            _groups.value = result.data.sortedBy { it.seen }
        }
        // Failures are returned unchanged and leave the previous list published.
        return result
    }

    /**
     * Records that a group was opened. The rail updates instantly; the request to the server
     * runs in the background.
     */
    fun markSeen(groupId: String) {
        val group = _groups.value.find { it.id == groupId }
        // No group in memory or already seen: nothing to do.
        if (group == null) return
        if (group.seen) return
        // Flips every group with this id and keeps its position; the rail is reordered only by the
        // next refresh.
        _groups.update { list -> list.map { if (it.id == groupId) it.copy(seen = true) else it } }
        // The call's result is ignored, so a failed request leaves the local flag set.
        scope.launch { apiCall(json) { contentApi.markStorySeen(groupId) } }
    }
}
