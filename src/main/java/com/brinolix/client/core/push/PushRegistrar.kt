/*
 * Keeps the backend's device record in step with the session and the Firebase token, and publishes
 * the outcome through active. install adds unregister as a sign-out hook and starts a collector
 * over distinct sign-in values. Sign-in fetches the current token and registers it, and sign-out
 * clears the flag and deletes the Firebase token. onNewToken sends rotated tokens down the same
 * register path. The shared _active flag is what unregister checks to decide whether a backend
 * call is needed.
 */
package com.brinolix.client.core.push

import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.core.data.repository.SignOutHooks
import com.brinolix.client.core.model.DevicePlatform
import com.brinolix.client.core.model.RegisterDeviceRequest
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.NetworkConfig
import com.brinolix.client.core.network.api.MeApi
import com.brinolix.client.core.network.apiCall
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * Keeps this install's push token registered with the backend for the signed-in
 * user: it registers the token on sign-in and on rotation, and removes the device
 * on sign-out.
 *
 * Sign-in and sign-out are driven from a Flow over [SessionRepository.isSignedIn];
 * a rotated token arrives through [onNewToken]. All of them converge on one
 * register/unregister path.
 */
@Singleton
class PushRegistrar @Inject constructor(
    private val firebase: FirebasePush,
    private val meApi: MeApi,
    private val deviceIds: DeviceIdSource,
    private val networkConfig: NetworkConfig,
    private val sessions: SessionRepository,
    private val signOutHooks: SignOutHooks,
    private val json: Json,
    private val scope: CoroutineScope,
) {
    /**
     * Written by register, by the sign-out branch of the collector and by unregister; unregister
     * reads it to skip the API call when nothing was registered.
     */
    private val _active = MutableStateFlow(false)

    /** True while this device token is registered with the backend. */
    val active: StateFlow<Boolean> = _active.asStateFlow()

    /**
     * Without this guard, a second install would add the hook twice and start a second collector
     * that registers again on every session change.
     */
    private var installed = false

    /** Wires the sign-out hook and the session flow. Idempotent. */
    fun install() {
        if (installed) return
        installed = true

        // The hook is given a reference to the private suspend unregister, so sign-out runs the
        // API removal.
        signOutHooks.add(::unregister)

        // Register on sign-in. On sign-out the token is dropped, but only if
        // the user was signed in before.
        scope.launch {
            // Starting at false means a first emitted false, from an app launched signed out, does
            // not delete a token.
            var wasSignedIn = false
            // distinctUntilChanged stops repeated equal values from re-registering or re-deleting.
            sessions.isSignedIn().distinctUntilChanged().collect { signedIn ->
                if (signedIn) {
                    // A null token from Firebase reaches register, which clears the flag instead
                    // of calling the API.
                    register(firebase.token())
                } else {
                    _active.value = false
                    if (wasSignedIn) firebase.deleteToken()
                }
                wasSignedIn = signedIn
            }
        }
    }

    /** Upserts a rotated token when a user is signed in. */
    fun onNewToken(token: String) {
        // Reads the session once; a token rotated while signed out is dropped, and the next
        // sign-in fetches one through firebase.token().
        scope.launch { if (sessions.isSignedIn().first()) register(token) }
    }

    suspend fun isSignedIn(): Boolean = sessions.isSignedIn().first()

    /** Removes this device from the backend; runs as a sign-out hook. */
    private suspend fun unregister() {
        // An inactive device has no backend record from this registrar, so no call is made.
        if (!_active.value) return
        // The call's result is ignored; the flag is cleared either way.
        apiCall(json) { meApi.unregisterDevice(deviceIds.id()) }
        _active.value = false
    }

    private suspend fun register(token: String?) {
        if (token == null) {
            _active.value = false
            return
        }
        val request = RegisterDeviceRequest(
            deviceId = deviceIds.id(),
            platform = DevicePlatform.ANDROID,
            appVersion = networkConfig.appVersionHeader,
            pushToken = token,
        )
        val result = apiCall(json) { meApi.registerDevice(request) }
        // Any non-Success result, such as a failed request, leaves active false.
        _active.value = result is ApiResult.Success
    }
}
