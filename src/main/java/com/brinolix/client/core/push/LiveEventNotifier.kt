/*
 * Shows realtime notification events as local notifications, standing in for push while push
 * delivery is inactive. A single coroutine started by install turns session and push state into
 * one on/off flag, and collectLatest runs one subscription per "on" period. Event handling then
 * checks the channel, the payload type, whether the process is in the foreground and the current
 * settings before posting anything.
 */
package com.brinolix.client.core.push

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import com.brinolix.client.core.data.repository.ClientSettingsRepository
import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.core.model.ws.WsChannelEvent
import com.brinolix.client.core.model.ws.WsEventPayload
import com.brinolix.client.core.network.ws.RealtimeClient

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Local notifications for events delivered over the WebSocket while push is not active.
 *
 * [install] subscribes the [RealtimeClient] to `notifications` whenever there is a signed-in
 * session and [PushRegistrar.active] is false, and unsubscribes when that no longer holds.
 * Each [WsEventPayload.NotificationCreated] event is shown as a local notification
 * (via [PushMessage.fromNotification]) only when the process is not in the foreground and the
 * message passes the current client settings ([allowedBy]).
 */
@Singleton
class LiveEventNotifier @Inject constructor(
    internal val realtime: RealtimeClient,
    private val sessions: SessionRepository,
    private val registrar: PushRegistrar,
    private val settings: ClientSettingsRepository,
    private val notifier: PushNotifier,
    private val scope: CoroutineScope,
) {
    /**
     * Guards against a second collector, which would subscribe twice and post every notification
     * twice.
     */
    private var installed = false

    fun install() {
        if (installed) return
        installed = true
        scope.launch {
            // Signed in with push inactive gives true. If push then becomes active, the flag turns
            // false and collectLatest cancels the running collect. Repeated equal values are
            // dropped, so the subscription is not restarted needlessly.
            combine(sessions.isSignedIn, registrar.active) { signedIn, pushActive -> signedIn && !pushActive }
                .distinctUntilChanged()
                .collectLatest { enabled ->
                    if (!enabled) return@collectLatest
                    realtime.subscribe(listOf("notifications"))
                    // The block ends only through cancellation or a failure from the events flow,
                    // and finally unsubscribes in both cases.
                    try {
                        realtime.events.collect { onEvent(it) }
                    } finally {
                        realtime.unsubscribe(listOf("notifications"))
                    }
                }
        }
    }

    private fun onEvent(event: WsChannelEvent) {
        // The events flow may carry other channels and unrecognised events, so anything that is
        // not a known event on "notifications" is ignored.
        if (event !is WsChannelEvent.Known || event.channel != "notifications") return
        val payload = event.payload as? WsEventPayload.NotificationCreated ?: return
        // No local notification while the app is in the foreground.
        if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        val message = PushMessage.fromNotification(payload.notification)
        // Settings are read when each event arrives, so a changed preference applies to the next
        // event without resubscribing.
        if (message.allowedBy(settings.settings.value)) notifier.show(message)
    }
}
