/*
 * Keeps the tour's phase and step as one observable state: offerIfFirstRun moves from HIDDEN to
 * OFFER if the store says the tour isn't completed, start enters RUNNING at step 0, and next
 * advances until the last step and then finishes. Only finish saves completion, so a tour closed
 * with hide is offered again on a later run.
 */
package com.brinolix.client.feature.auth.tour

import com.brinolix.client.feature.auth.data.OnboardingStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@Singleton
class AppTourController @Inject constructor(
    private val onboardingStore: OnboardingStore,
    private val scope: CoroutineScope,
) {
    private val _state = MutableStateFlow(TourState())
    val state: StateFlow<TourState> = _state.asStateFlow()

    /** Предлагает экскурсию только при первом запуске. */
    suspend fun offerIfFirstRun() {
        // Offers only from HIDDEN, so an offer or a tour already running is never reset.
        if (_state.value.phase != TourPhase.HIDDEN) return
        if (!onboardingStore.tourCompleted.first()) {
            _state.value = TourState(phase = TourPhase.OFFER)
        }
    }

    fun start() {
        _state.value = TourState(phase = TourPhase.RUNNING, step = 0)
    }

    fun next(stepCount: Int) {
        val current = _state.value
        if (current.phase != TourPhase.RUNNING) return
        // With stepCount 8, step 6 moves to 7, while step 7 calls finish.
        if (current.step + 1 < stepCount) {
            _state.value = current.copy(step = current.step + 1)
        } else {
            finish()
        }
    }

    fun finish() {
        _state.value = TourState(phase = TourPhase.HIDDEN)
        // Saved in the injected scope, so the state is already HIDDEN before the flag is written.
        scope.launch { onboardingStore.setTourCompleted(true) }
    }

    fun hide() {
        _state.value = TourState(phase = TourPhase.HIDDEN)
    }
}
