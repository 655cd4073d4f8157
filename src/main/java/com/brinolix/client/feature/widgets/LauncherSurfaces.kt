package com.brinolix.client.feature.widgets

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.brinolix.client.core.data.repository.ActiveTradingAccountSource
import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.feature.widgets.data.LauncherRefresher
import com.brinolix.client.feature.widgets.data.LauncherStore
import com.brinolix.client.feature.widgets.glance.LauncherWidgets
import com.brinolix.client.feature.widgets.work.LauncherWork
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Keeps the launcher widgets and app shortcuts in step with the session, the active
 * account and whether the app is in the foreground.
 */
@Singleton
class LauncherSurfaces @Inject constructor(
    @ApplicationContext private val context: Context,
    private val store: LauncherStore,
    private val refresher: LauncherRefresher,
    private val session: SessionRepository,
    private val activeAccount: ActiveTradingAccountSource,
    private val scope: CoroutineScope,
) {
    /**
     * With one extra buffer slot and DROP_OLDEST, tryEmit never suspends or fails, and bursts of
     * requests collapse into one signal. There is no replay, so a request is only seen while
     * runWhileOpen is waiting in first(). With no subscriber, the emission is discarded.
     */
    private val refreshRequests = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Each call starts four long-lived coroutines in scope, and nothing here cancels them.
     */
    fun install() {
        // The value is true for STARTED and RESUMED. distinctUntilChanged keeps a move between
        // those two states from emitting again.
        val foreground = ProcessLifecycleOwner.get().lifecycle.currentStateFlow
            .map { it.isAtLeast(Lifecycle.State.STARTED) }
            .distinctUntilChanged()

        // Sync the background work and republish the stored shortcuts on install.
        scope.launch { LauncherWork.sync(context); refresher.publishStoredShortcuts() }

        // Signing in requests a refresh; signing out shows the signed-out state.
        scope.launch {
            // drop(1) skips the current state at install, so only later sign-in or sign-out
            // transitions act.
            session.isSignedIn().distinctUntilChanged().drop(1).collect { signedIn ->
                if (signedIn) refreshRequests.tryEmit(Unit) else refresher.showSignedOut()
            }
        }

        // Track the active account and request a refresh whenever one is set.
        scope.launch {
            activeAccount.activeAccount
                .map { it?.id }
                .distinctUntilChanged()
                .collect { id ->
                    // A missing account only clears the stored id once the session is signed out.
                    if (id == null) {
                        // first() reads the current session state. While still signed in, the
                        // previously stored id is kept.
                        if (!session.isSignedIn().first()) store.setActiveAccountId(null)
                    } else {
                        store.setActiveAccountId(id)
                    }
                    // Every new non-null id wakes the loop, including the first value collected
                    // after install.
                    if (id != null) refreshRequests.tryEmit(Unit)
                }
        }

        // Fetch while signed in and in the foreground, opening with an immediate round.
        scope.launch {
            // collectLatest cancels runWhileOpen as soon as running turns false. When it turns
            // true again, the loop restarts with round 0, so it opens with a shortcut rebuild.
            foreground.combine(session.isSignedIn().distinctUntilChanged()) { open, signedIn -> open && signedIn }
                .distinctUntilChanged()
                .collectLatest { running -> if (running) runWhileOpen() }
        }
    }

    private suspend fun runWhileOpen() {
        var round = 0
        while (coroutineContext.isActive) {
            // Shortcuts are rebuilt only every few rounds; otherwise a refresh runs only
            // while a widget is placed.
            val reshuffle = round % SHORTCUT_EVERY == 0
            // For example, rounds 0, 5 and 10 call refresh(true) whether or not a widget is
            // placed. Rounds 1 to 4 call refresh(false) only if a widget is placed.
            if (reshuffle || LauncherWidgets.anyPlaced(context)) refresher.refresh(reshuffle)
            // The round advances whether the wait below ends by timeout or by a request. Requests
            // therefore also bring the next shortcut rebuild closer.
            round++
            // Wait out the period unless a refresh is requested sooner.
            withTimeoutOrNull(FOREGROUND_PERIOD_MS) { refreshRequests.first() }
        }
    }

    private companion object {
        /**
         * 60 × 1000 gives 60,000 ms, one minute between rounds when no request arrives.
         */
        const val FOREGROUND_PERIOD_MS = 60 * 1000L
        /**
         * At one round per minute, shortcuts are rebuilt every five minutes unless requests speed
         * up the rounds.
         */
        const val SHORTCUT_EVERY = 5
    }
}
