/*
 * Ties a press gesture to a shared flag the story viewer reads to stop auto-advance.
 */
package com.brinolix.client.feature.home.stories

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/** Holds auto-advance while a finger is down. */
internal suspend fun PressGestureScope.pauseWhilePressed(paused: MutableState<Boolean>, offset: Offset) {
	paused.value = true
	// Returns on release or cancellation, so either ends the pause.
	tryAwaitRelease()
	paused.value = false
}
