package com.brinolix.client.core.push

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * Read-only push-channel status for the Settings screen. Reports whether Firebase
 * push is available and the current opt-in state of each channel.
 */
@HiltViewModel
class PushStatusViewModel @Inject constructor(
    firebase: FirebasePush,
    private val notifier: PushNotifier,
) : ViewModel() {
    /** True when Firebase push is available. */
    val pushConfigured: Boolean = firebase.available

    /** Whether [channel] is enabled. */
    fun isChannelEnabled(channel: PushChannel): Boolean = notifier.isChannelEnabled(channel)

    /** True when the app may post notifications. */
    fun canNotify(): Boolean = notifier.canNotify()
}
