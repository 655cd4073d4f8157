/*
 * Forwards process foreground and background transitions, and default-network availability, to the
 * injected RealtimeClient, which makes every connect or disconnect decision itself. install must
 * be called to attach both observers. Later calls on the injected singleton do nothing.
 */
package com.brinolix.client.core.network.ws

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Wires [RealtimeClient] to process lifecycle and network events.
 *
 * The process moving to the foreground or background and the default network
 * becoming available are forwarded to the client, which decides whether to
 * connect, disconnect or reconnect.
 */
@Singleton
class RealtimeLifecycle @Inject constructor(
    @ApplicationContext private val context: Context,
    private val client: RealtimeClient,
) {
    private var installed = false

    /** Installs the lifecycle and network observers. Idempotent. */
    fun install() {
        // The flag stops repeat calls from adding a second lifecycle observer and a second network
        // callback, which would make the client see each event twice.
        if (installed) return
        installed = true

        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) = client.onForeground()

            override fun onStop(owner: LifecycleOwner) = client.onBackground()
        })

        // If the ConnectivityManager service is unavailable, the network callback is skipped and
        // only lifecycle events reach the client. Network loss is never forwarded, only
        // availability.
        context.getSystemService(ConnectivityManager::class.java)
            ?.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) = client.onNetworkAvailable()
            })
    }
}
