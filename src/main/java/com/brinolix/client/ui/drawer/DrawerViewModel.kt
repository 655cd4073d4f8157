/*
 * Exposes the drawer's state as one StateFlow built by combining the profile, the account list,
 * the active account id, the live account and a local sign-out flag, then projecting them through
 * DrawerUiState.of. Upstream collection runs only while the UI subscribes, and the flow starts
 * from an empty DrawerUiState. Each action launches its repository call in viewModelScope, so that
 * work is cancelled when the ViewModel is cleared.
 */
package com.brinolix.client.ui.drawer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.feature.profile.data.ProfileRepository
import com.brinolix.client.feature.trade.data.TradeAccountRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Drawer state holder. The projection is in [DrawerUiState.of]; this class only wires the
 * repositories into one [StateFlow] the drawer renders, and exposes the drawer's actions
 * (refresh on open, switch account, sign out).
 */
@HiltViewModel
class DrawerViewModel @Inject constructor(
    private val profile: ProfileRepository,
    private val accounts: TradeAccountRepository,
    private val session: SessionRepository,
) : ViewModel() {

    /**
     * True while a sign-out runs; it both gates repeated sign-out calls and is copied into every
     * emitted state.
     */
    private val signingOut = MutableStateFlow(false)

    /**
     * The single projected drawer state. Combines `/profile/me`, the Trade accounts, the active
     * account, the live account and the sign-out flag into a [DrawerUiState]. The sign-out flag is
     * overlaid onto the projected state.
     */
    val state: StateFlow<DrawerUiState> = combine(
        profile.me,
        accounts.accounts,
        accounts.activeAccount,
        accounts.live,
        signingOut,
    ) { me, list, active, live, out ->
        DrawerUiState.of(
            me = me,
            accounts = list,
            active = active,
            live = live?.account,
        ).copy(signingOut = out)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS),
        initialValue = DrawerUiState(),
    )

    /** Called when the drawer opens: loads `/profile/me` if it has not been loaded yet. */
    fun onOpened() {
        // A null profile means it has not loaded yet, so a loaded profile is never refetched when
        // the drawer opens.
        if (profile.me.value == null) {
            viewModelScope.launch { profile.refreshMe() }
        }
    }

    /** Switch the active trading account. Delegates to [TradeAccountRepository.select]. */
    fun selectAccount(id: String) {
        viewModelScope.launch { accounts.select(id) }
    }

    /** Sign out. Ignored while a sign-out is already in progress. */
    fun signOut() {
        // The check and the set run before the launch, so a second call sees true and returns at
        // once.
        if (signingOut.value) return
        signingOut.value = true
        viewModelScope.launch {
            session.signOut()
            // This view model outlives the session, so the next sign-in must be able to log out.
            signingOut.value = false
        }
    }

    private companion object {
        /**
         * Upstream collection keeps running for 5,000 ms after the last subscriber leaves, so a
         * resubscription within that window reuses it instead of restarting.
         */
        const val STOP_TIMEOUT_MS = 5_000L
    }
}
