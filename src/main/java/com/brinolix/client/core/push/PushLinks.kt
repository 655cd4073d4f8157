/*
 * Passes a tapped push's deep link from the launching intent to whatever routes it, through one
 * observable slot. offer is called with each incoming intent, the router observes pending, and it
 * calls consumed once it has navigated. Marking the notification read happens asynchronously on
 * the injected scope.
 */
package com.brinolix.client.core.push

import android.content.Intent

import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.api.NotificationsApi

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * Holds the push deep link waiting to be routed.
 *
 * [offer] reads the link and the originating notification id off an intent and stages them in
 * [pending]; [consumed] clears the request and marks the originating notification read.
 */
@Singleton
class PushLinks @Inject constructor(
    private val notificationsApi: NotificationsApi,
    private val json: Json,
    private val scope: CoroutineScope,
) {

    /**
     * A single slot, so a newer offer overwrites an unconsumed one and only the latest link is
     * routed.
     */
    private val _pending = MutableStateFlow<PushLinkRequest?>(null)

    /** The most recent link offered, or null once consumed. */
    val pending: StateFlow<PushLinkRequest?> = _pending.asStateFlow()

    /**
     * Stages the push link carried on [intent] (if any). Returns true if a non-blank link was found and staged.
     */
    fun offer(intent: Intent?): Boolean {
        // A null intent, a missing extra or a blank link returns false and leaves both pending and
        // the intent's extras untouched.
        val link = intent?.getStringExtra(PushIntents.EXTRA_LINK)?.takeIf(String::isNotBlank) ?: return false
        val notificationId = intent.getStringExtra(PushIntents.EXTRA_NOTIFICATION_ID)
        // Remove the extras so the same intent does not stage the link again.
        intent.removeExtra(PushIntents.EXTRA_LINK)
        intent.removeExtra(PushIntents.EXTRA_NOTIFICATION_ID)
        _pending.value = PushLinkRequest(link = link, notificationId = notificationId)
        return true
    }

    /**
     * Clears [request] if it is still the pending one (a newer offer is kept), then marks its
     * originating notification, if any, read.
     */
    fun consumed(request: PushLinkRequest) {
        // The comparison uses data-class equality, so a newer offer with the same link and id
        // counts as this request and is cleared too.
        _pending.compareAndSet(expect = request, update = null)
        val id = request.notificationId ?: return
        // Launched without waiting, so consumed returns before the request runs, and the outcome
        // of markRead is not observed here.
        scope.launch { apiCall(json) { notificationsApi.markRead(id) } }
    }
}
