/*
 * Feeds the shell's badges: the mailbox and live-chat unread counts behind the Menu tab and the
 * first pending next step for the Menu tab's card. The counts come from the notifications and
 * support repositories and the step from the profile; refresh re-reads all three, which the shell
 * does on every resume and whenever the Mailbox or Live chat is left. While the shell lives it
 * holds the "notifications" and "support" channels, so a message that arrives live raises its
 * badge at once with a short notice chime, and a socket resync re-reads everything.
 */
package com.brinolix.client.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.ActorType
import com.brinolix.client.core.network.ws.RealtimeClient
import com.brinolix.client.feature.home.data.NotificationsRepository
import com.brinolix.client.feature.profile.data.ProfileRepository
import com.brinolix.client.feature.profile.data.SupportEvent
import com.brinolix.client.feature.profile.data.SupportRepository
import com.brinolix.client.feature.trade.journal.OrderSound
import com.brinolix.client.feature.trade.journal.OrderSounds
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The shell's badge counts and next step, kept fresh while the shell is shown. */
@HiltViewModel
class ShellBadgesViewModel @Inject constructor(
    private val notifications: NotificationsRepository,
    private val support: SupportRepository,
    private val profile: ProfileRepository,
    private val orderSounds: OrderSounds,
    private val realtimeClient: RealtimeClient,
) : ViewModel() {

    /** Set once the user dismissed the next-step card; it stays hidden for this shell. */
    private val nextStepHidden = MutableStateFlow(false)

    val state: StateFlow<ShellBadges> =
        combine(notifications.unreadCount, support.unread, profile.me, nextStepHidden) { mailbox, chat, me, hidden ->
            ShellBadges.of(mailbox, chat?.count, me?.flags?.nextSteps, hidden)
        }.stateIn(viewModelScope, SharingStarted.Eagerly, ShellBadges())

    init {
        notifications.subscribe()
        support.subscribe()
        viewModelScope.launch { notifications.created.collect { orderSounds.play(OrderSound.NOTICE) } }
        viewModelScope.launch {
            support.events.collect { event ->
                // Only a staff reply is news to the client; its own messages raise no badge.
                if (event is SupportEvent.MessageAdded && event.message.authorType == ActorType.STAFF) {
                    support.refreshUnread()
                    orderSounds.play(OrderSound.NOTICE)
                }
            }
        }
        viewModelScope.launch { realtimeClient.resyncs.collect { refresh() } }
    }

    /** Re-reads both unread counts and the profile's next steps. */
    fun refresh() {
        viewModelScope.launch { notifications.refreshUnreadCount() }
        viewModelScope.launch { support.refreshUnread() }
        viewModelScope.launch { profile.refreshMe() }
    }

    /** Hides the next-step card. */
    fun hideNextStep() {
        nextStepHidden.value = true
    }

    override fun onCleared() {
        notifications.unsubscribe()
        support.unsubscribe()
    }
}
