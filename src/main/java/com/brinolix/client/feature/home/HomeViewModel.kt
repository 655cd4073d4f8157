/*
 * Drives the home screen's state by merging repository fetches, realtime wallet pushes and the
 * stories feed into one HomeUiState stream. All writes go to the private content flow, and uiState
 * combines it with the stories groups for the UI. A full load runs at start, on refresh, on retry
 * and after every realtime resync, firing the four repository calls in parallel. Wallet events are
 * patched into the list in place, and profile-related notifications trigger a lone re-fetch of me.
 * Each finished load is stored back in the repository so the next instance starts populated.
 */
package com.brinolix.client.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.NotificationType
import com.brinolix.client.core.model.ws.WsChannelEvent
import com.brinolix.client.core.model.ws.WsEventPayload
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.ws.RealtimeClient
import com.brinolix.client.feature.home.data.HomeContent
import com.brinolix.client.feature.home.data.HomeRepository
import com.brinolix.client.feature.home.data.StoriesRepository
import com.brinolix.client.feature.home.ui.toUiText
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val homeRepository: HomeRepository,
    private val storiesRepository: StoriesRepository,
    private val realtimeClient: RealtimeClient,
) : ViewModel() {

    // Seed from the repository's last-known content so the screen can show it
    // at once instead of a spinner.
    private val initial = homeRepository.lastContent?.let {
        HomeUiState(
            loading = false,
            me = it.me,
            wallets = it.wallets,
            walletsLoaded = it.walletsLoaded,
            banners = it.banners,
            referral = it.referral,
        )
    } ?: HomeUiState()

    /**
     * Single writable source of truth; every update goes through update so concurrent loads and
     * realtime patches don't overwrite each other's fields.
     */
    private val content = MutableStateFlow(initial)

    // The stories strip comes straight from the stories repository
    val uiState: StateFlow<HomeUiState> =
        combine(content, storiesRepository.groups) { state, stories -> state.copy(stories = stories) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), initial)

    init {
        // Listen on the "wallet" channel; each wallet push is patched into
        // the list in place.
        realtimeClient.subscribe(listOf("wallet"))
        // Both collectors start before the first load, so pushes that arrive mid-load are merged
        // rather than missed.
        viewModelScope.launch { observeRealtime() }
        viewModelScope.launch { load() }
        // After a realtime resync, reload everything from the repository.
        viewModelScope.launch {
            // Each resync runs a full load, which can overlap one that is already running.
            realtimeClient.resyncs.collect { load() }
        }
    }

    fun refresh() {
        // Ignores taps while a refresh is already in progress, so the pull indicator isn't reset
        // early by a second load.
        if (content.value.refreshing) return
        viewModelScope.launch {
            content.update { it.copy(refreshing = true) }
            load()
            content.update { it.copy(refreshing = false) }
        }
    }

    /** Re-fetch after an error, showing the full-screen spinner again. */
    fun retry() {
        viewModelScope.launch {
            // Clearing the error and setting loading makes the error view give way to the spinner
            // until load finishes.
            content.update { it.copy(loading = true, error = null) }
            load()
        }
    }

    /**
     * coroutineScope doesn't return until every child finishes, including the launched stories
     * refresh, so refresh() clears its flag only after stories are done too.
     */
    private suspend fun load() = coroutineScope {
        val meDeferred = async { homeRepository.me() }
        val walletsDeferred = async { homeRepository.wallets() }
        val bannersDeferred = async { homeRepository.banners() }
        val referralDeferred = async { homeRepository.referral() }
        // Stories refresh alongside, without being awaited
        launch { storiesRepository.refresh() }

        val me = meDeferred.await()
        val wallets = walletsDeferred.await()
        val banners = bannersDeferred.await()
        val referral = referralDeferred.await()

        // Any call that fails keeps its previous value. The error shows only when neither me nor
        // wallets has data: if me fails but was loaded before, freshMe falls back to it and no
        // error appears. If me succeeds and wallets fail, there is no error either.
        content.update { state ->
            val freshMe = (me as? ApiResult.Success)?.data ?: state.me
            val freshWallets = (wallets as? ApiResult.Success)?.data
            val failure = (me as? ApiResult.Failure) ?: (wallets as? ApiResult.Failure)

            state.copy(
                loading = false,
                me = freshMe,
                wallets = freshWallets ?: state.wallets,
                walletsLoaded = state.walletsLoaded || freshWallets != null,
                banners = (banners as? ApiResult.Success)?.data ?: state.banners,
                referral = (referral as? ApiResult.Success)?.data ?: state.referral,
                error = if (freshMe == null && freshWallets == null) failure?.toUiText() else null,
            )
        }

        // Put the updated state aside in the repository so the next
        // ViewModel can seed from it
        val shown = content.value
        // Caching needs me, so nothing is stored until a profile has loaded at least once.
        shown.me?.let {
            homeRepository.lastContent = HomeContent(
                me = it,
                wallets = shown.wallets,
                walletsLoaded = shown.walletsLoaded,
                banners = shown.banners,
                referral = shown.referral,
            )
        }
    }

    private suspend fun observeRealtime(): Nothing = realtimeClient.events.collect { event ->
        val payload = (event as? WsChannelEvent.Known)?.payload ?: return@collect
        onRealtimeEvent(payload)
    }

    private fun onRealtimeEvent(payload: WsEventPayload) {
        when (payload) {
            is WsEventPayload.WalletUpdated ->
                content.update { state ->
                    val others = state.wallets.filterNot { it.id == payload.wallet.id }
                    // Upsert by id, then sort by currency. Given BTC and USD, a pushed USD
                    // replaces the old one, and a new EUR lands between them.
                    state.copy(wallets = (others + payload.wallet).sortedBy { it.currency })
                }
            is WsEventPayload.NotificationCreated -> {
                // KYC, security and funds notifications can change the
                // profile: re-fetch `me`.
                if (payload.notification.type in PROFILE_TYPES) refreshMe()
            }
            else -> Unit
        }
    }

    private fun refreshMe() {
        viewModelScope.launch {
            // On failure the current profile is left unchanged and nothing is shown.
            val fresh = homeRepository.me()
            if (fresh is ApiResult.Success) content.update { it.copy(me = fresh.data) }
        }
    }

    override fun onCleared() {
        // Mirrors the subscribe in init.
        realtimeClient.unsubscribe(listOf("wallet"))
    }

    private companion object {
        /** How long the upstream stays active after the last collector leaves. */
        const val STOP_TIMEOUT_MS = 5_000L
        /**
         * Notification types that trigger a profile re-fetch in onRealtimeEvent.
         */
        val PROFILE_TYPES = setOf(
            NotificationType.KYC,
            NotificationType.SECURITY,
            NotificationType.FUNDS,
        )
    }

}
