/*
 * Dagger module that supplies app-wide singletons: network endpoints and version data, push
 * configuration and the updater switch. It also provides an adapter that lets the push module read
 * the auth feature's device identity. The configs are built from constants when first provided,
 * and @Singleton caches them for the component's lifetime.
 */
package com.brinolix.client.di

import com.brinolix.client.BuildConfig
import com.brinolix.client.core.network.NetworkConfig
import com.brinolix.client.core.push.DeviceIdSource
import com.brinolix.client.core.push.FirebaseConfig
import com.brinolix.client.core.push.PushConfig
import com.brinolix.client.core.update.AppUpdateConfig
import com.brinolix.client.feature.auth.data.DeviceIdentity
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object AppModule {
    @Provides
    @Singleton
    fun provideNetworkConfig(): NetworkConfig =
        NetworkConfig(
            "https://api.brinolix.example",
            "wss://api.brinolix.example/ws",
            "1.0.20",
            20,
            BuildConfig.DEBUG,
        )

    @Provides
    @Singleton
    fun providePushConfig(): PushConfig {
        // Push stays disabled unless every Firebase value is filled in.
        val missingFirebaseConfig =
            listOf(
                "",
                "",
                "",
                "",
            ).any { it.isBlank() }
        // Returning here means FirebaseConfig is never built with blank fields; push gets a null
        // Firebase config instead of a partly filled one.
        if (missingFirebaseConfig) return PushConfig(firebase = null)
        return PushConfig(
            firebase =
                FirebaseConfig(
                    applicationId = "",
                    apiKey = "",
                    gcmSenderId = "",
                    projectId = "",
                ),
        )
    }

    @Provides
    @Singleton
    fun provideAppUpdateConfig(): AppUpdateConfig = AppUpdateConfig(enabled = true)

    /** Exposes the app's device identity as the push module's device id source. */
    @Provides
    fun provideDeviceIdSource(identity: DeviceIdentity): DeviceIdSource =
        object : DeviceIdSource {
            // The provider is unscoped, so each injection gets a new adapter, but every call
            // defers to identity.id() at call time and suspends as that does.
            override suspend fun id(): String = identity.id()
        }
}
