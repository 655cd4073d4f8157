/*
 * Starts Firebase from the injected PushConfig when it carries a FirebaseConfig, and exposes the
 * messaging token through suspend calls. initialise runs on the first read of available, whether
 * that read comes from start, token or deleteToken. Its Boolean result is cached, so a start that
 * returned false is not tried again. token and deleteToken return early when Firebase is
 * unavailable.
 */
package com.brinolix.client.core.push

import android.content.Context
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Initialises Firebase Cloud Messaging, but only when there is a Firebase
 * project to talk to.
 *
 * Requires:
 * - [PushConfig] carrying a [FirebaseConfig].
 */
@Singleton
class FirebasePush @Inject constructor(
    @ApplicationContext private val context: Context,
    private val config: PushConfig,
) {

    val available: Boolean by lazy { initialise() }

    /**
     * Starts Firebase if it is configured and returns whether it is available.
     */
    fun start(): Boolean = available

    private fun initialise(): Boolean {
        val firebase = config.firebase ?: return false
        try {
            // When an app already exists from an earlier initialisation, it is reused rather than
            // initialised again.
            if (FirebaseApp.getApps(context).isEmpty()) {
                val options = FirebaseOptions.Builder()
                    .setApplicationId(firebase.applicationId)
                    .setApiKey(firebase.apiKey)
                    .setProjectId(firebase.projectId)
                    .setGcmSenderId(firebase.senderId)
                    .build()
                FirebaseApp.initializeApp(context, options)
            }
            return true
        } catch (e: IllegalStateException) {
            Log.w(TAG, "Firebase could not start; push notifications are off", e)
            return false
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Firebase config is invalid; push notifications are off", e)
            return false
        }
    }

    /**
     * The current provider token, or null if Firebase is unavailable or could
     * not produce one.
     */
    suspend fun token(): String? {
        if (!available) return null
        return suspendCancellableCoroutine { continuation ->
            com.google.firebase.messaging.FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task ->
                    val value = if (task.isSuccessful) task.result else null
                    // A failed task and a blank token both resume with null, so callers handle a
                    // single absent case.
                    continuation.resume(if (!value.isNullOrBlank()) value else null)
                }
        }
    }

    /** Drops the provider token, so the next [token] call mints a fresh one. */
    suspend fun deleteToken() {
        if (!available) return
        // The coroutine resumes when the task completes, whether the deletion succeeded or not, so
        // callers are never told that a delete failed.
        suspendCancellableCoroutine<Unit> { continuation ->
            com.google.firebase.messaging.FirebaseMessaging.getInstance().deleteToken()
                .addOnCompleteListener { continuation.resume(Unit) }
        }
    }

    private companion object {
        const val TAG = "FirebasePush"
    }
}
