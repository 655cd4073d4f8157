/*
 * Handles pushes from Firebase Cloud Messaging by parsing each data message and dropping it unless
 * a user is signed in and the process is not in the foreground; otherwise it goes to the notifier.
 * New registration tokens go straight to the registrar, and Hilt injects both collaborators before
 * the callbacks run.
 */
package com.brinolix.client.core.push

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.runBlocking

/**
 * Receives data pushes and shows them as notifications while the app is in
 * the background.
 */
@AndroidEntryPoint(FirebaseMessagingService::class)
class TxMessagingService : Hilt_TxMessagingService() {

    @Inject lateinit var notifier: PushNotifier
    @Inject lateinit var registrar: PushRegistrar

    override fun onMessageReceived(message: RemoteMessage) {
        // Payloads that PushMessage.fromData cannot turn into a message come back as null and are
        // ignored before any other check.
        val push = PushMessage.fromData(message.data) ?: return

        // Messages for a signed-out user are dropped.
        val signedIn = runBlocking { registrar.isSignedIn() }
        if (!signedIn) return

        // Nothing is shown while the app is in the foreground.
        if (appInForeground()) return

        notifier.show(push)
    }

    override fun onNewToken(token: String) {
        registrar.onNewToken(token)
    }

    private fun appInForeground(): Boolean =
        ProcessLifecycleOwner.get()
            .lifecycle
            .currentState
            .isAtLeast(Lifecycle.State.STARTED)
}
