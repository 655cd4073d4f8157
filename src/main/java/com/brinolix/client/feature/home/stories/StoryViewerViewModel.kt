/*
 * Looks up the story group named by the navigation route and exposes it with the current slide
 * index as one state stream. The combined flow re-emits whenever the repository groups, the slide
 * or the load flag change. An init coroutine fetches groups only if the requested one is not
 * cached, then sets the load flag and marks the group seen.
 */
package com.brinolix.client.feature.home.stories

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute

import com.brinolix.client.feature.home.data.StoriesRepository
import com.brinolix.client.feature.home.navigation.StoryViewerRoute

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the open story group and the current slide position.
 */
@HiltViewModel
class StoryViewerViewModel @Inject constructor(
	savedStateHandle: SavedStateHandle,
	private val repository: StoriesRepository,
) : ViewModel() {

	private val groupId: String = savedStateHandle.toRoute<StoryViewerRoute>().groupId

	/** Current slide index. */
	private val slide = MutableStateFlow(0)

	/**
	 * Stays false until the init coroutine's lookup or fetch is done, so missing is not reported
	 * while groups may still arrive.
	 */
	private val loaded = MutableStateFlow(false)

	val uiState: StateFlow<StoryViewerUiState> = combine(
		repository.groups,
		slide,
		loaded,
	) { groups, current, isLoaded ->
		val group = groups.firstOrNull { it.id == groupId }
		StoryViewerUiState(group = group, slide = current, missing = group == null && isLoaded)
	}.stateIn(
		scope = viewModelScope,
		started = SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS),
		initialValue = StoryViewerUiState(),
	)

	init {
		viewModelScope.launch {
			// Fetch the groups if the requested one isn't cached yet.
			if (repository.groups.value.none { it.id == groupId }) repository.refresh()
			// Set before markSeen, so a not-found result is reported without waiting for that
			// call.
			loaded.value = true
			repository.markSeen(groupId)
		}
	}

	/** Advances to the next slide. Returns false on the final slide. */
	fun next(): Boolean {
		// Reads the slide count from the combined state: with no group it returns false, and with
		// 3 slides at index 2, 2 + 1 >= 3 so the index stays put.
		val count = uiState.value.group?.slides?.size ?: return false
		return if (slide.value + 1 >= count) false else {
			slide.update { it + 1 }
			true
		}
	}

	/**
	 * Clamped at 0, so calling this on the first slide leaves the index unchanged.
	 */
	fun previous() = slide.update { (it - 1).coerceAtLeast(0) }

	private companion object {
		const val STOP_TIMEOUT_MS = 5_000L
	}
}
