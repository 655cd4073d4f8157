/*
 * Turns four injected sources into read-only state for the root shell: saved appearance, the tour
 * step while the tour runs, whether the realtime link is reconnecting, and whether the shell is
 * idle (unlocked with the tour hidden). Appearance is collected from creation onward, starting
 * from a default AppearancePreferences(). The other three flows collect their sources only while
 * observed. Until their sources emit, they hold null or false. shellIdle stays false until both
 * appLock.locked and tour.state have emitted, because combine waits for a value from each.
 */
package com.brinolix.client

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.data.preferences.AppPreferencesStore
import com.brinolix.client.core.data.preferences.AppearancePreferences
import com.brinolix.client.core.network.ws.ConnectionState
import com.brinolix.client.core.network.ws.RealtimeClient
import com.brinolix.client.feature.auth.lock.AppLock
import com.brinolix.client.feature.auth.tour.AppTourController
import com.brinolix.client.feature.auth.tour.TourPhase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * State for the root shell.
 *
 * - Exposes [SharingStarted.WhileSubscribed] state flows over [AppPreferencesStore], [AppLock],
 *   [AppTourController] and [RealtimeClient].
 */
@HiltViewModel
class MainViewModel @Inject constructor(
    preferences: AppPreferencesStore,
    realtimeClient: RealtimeClient,
    appLock: AppLock,
    tour: AppTourController,
) : ViewModel() {

    private companion object {
        /**
         * This is a 5,000 ms grace period for the WhileSubscribed flows. A gap in collectors
         * shorter than this keeps upstream collection alive. A longer gap stops it, and the last
         * value is kept until a new subscriber restarts it.
         */
        const val STOP_TIMEOUT_MS = 5_000L
    }

    /** Eagerly collected. */
    val appearance: StateFlow<AppearancePreferences> =
        preferences.appearance.stateIn(viewModelScope, SharingStarted.Eagerly, AppearancePreferences())

    /**
     * The current tour step while it is running, or `null` otherwise.
     */
    val tourStep: StateFlow<Int?> = tour.state
        .map { if (it.phase == TourPhase.RUNNING) it.step else null }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), null)

    /** True while the realtime link is reconnecting. */
    val showReconnecting: StateFlow<Boolean> = realtimeClient.state
        .map { it is ConnectionState.Reconnecting }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), false)

    /**
     * True only when the shell is idle: the app is unlocked AND the tour is hidden.
     */
    val shellIdle: StateFlow<Boolean> =
        combine(appLock.locked, tour.state) { locked, tourState ->
            !locked && tourState.phase == TourPhase.HIDDEN
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), false)
}
