/*
 * Runs the push startup steps in order: Firebase, notification channels, token registration, then
 * live-event notifications.
 */
package com.brinolix.client.core.push

import javax.inject.Inject
import javax.inject.Singleton

/**
 * One-shot push bootstrap: starts Firebase, creates notification channels, and
 * arms token registration and the live-event notifier (see [PushRegistrar]).
 */
@Singleton
class PushSetup @Inject constructor(
    private val firebase: FirebasePush,
    private val notifier: PushNotifier,
    private val registrar: PushRegistrar,
    private val liveEvents: LiveEventNotifier,
) {
    /**
     * registrar.install ignores repeat calls, so calling this twice adds no second sign-out hook
     * or session collector.
     */
    fun install() {
        firebase.start()          // start Firebase push
        notifier.ensureChannels()  // create the notification channels
        registrar.install()        // wire sign-in/sign-out register+unregister
        liveEvents.install()       // start the live-event notifier
    }
}
