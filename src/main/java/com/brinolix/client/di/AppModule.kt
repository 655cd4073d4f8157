/*
 * Dagger module that supplies app-wide singletons: network endpoints and version data, push
 * configuration and the updater switch. It also provides an adapter that lets the push module read
 * the auth feature's device identity. The configs are built from BuildConfig when first provided
 * (the API origin can be pointed at a local server by a system property), and @Singleton caches
 * them for the component's lifetime.
 */
package com.brinolix.client.di

import com.brinolix.client.BuildConfig
import com.brinolix.client.core.model.WS_PATH
import com.brinolix.client.core.network.NetworkConfig
import com.brinolix.client.core.push.DeviceIdSource
import com.brinolix.client.core.push.FirebaseConfig
import com.brinolix.client.core.push.PushConfig
import com.brinolix.client.core.update.AppUpdateConfig
import com.brinolix.client.feature.auth.data.DeviceIdentity
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * Endpoints and version from BuildConfig. The JVM system property [API_ORIGIN_PROPERTY]
     * (e.g. `http://127.0.0.1:43123`), when set, points both the REST origin and the websocket at
     * that server instead, for runs and tests on this machine.
     */
    @Provides
    @Singleton
    fun provideNetworkConfig(): NetworkConfig {
        val origin = System.getProperty(API_ORIGIN_PROPERTY)?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() }
        return NetworkConfig(
            apiOrigin = origin ?: BuildConfig.API_BASE_URL,
            // http → ws and https → wss.
            webSocketUrl = origin?.let { it.replaceFirst("http", "ws") + WS_PATH } ?: BuildConfig.WS_URL,
            appVersionName = BuildConfig.VERSION_NAME,
            appVersionCode = BuildConfig.VERSION_CODE,
            enableHttpLogging = BuildConfig.DEBUG,
        )
    }

    @Provides
    @Singleton
    fun providePushConfig(): PushConfig {
        // Push stays disabled unless every Firebase value is filled in.
        val missingFirebaseConfig =
            listOf(
                BuildConfig.FIREBASE_APP_ID,
                BuildConfig.FIREBASE_API_KEY,
                BuildConfig.FIREBASE_SENDER_ID,
                BuildConfig.FIREBASE_PROJECT_ID,
            ).any { it.isBlank() }
        // Returning here means FirebaseConfig is never built with blank fields; push gets a null
        // Firebase config instead of a partly filled one.
        if (missingFirebaseConfig) return PushConfig(firebase = null)
        return PushConfig(
            firebase =
                FirebaseConfig(
                    applicationId = BuildConfig.FIREBASE_APP_ID,
                    apiKey = BuildConfig.FIREBASE_API_KEY,
                    senderId = BuildConfig.FIREBASE_SENDER_ID,
                    projectId = BuildConfig.FIREBASE_PROJECT_ID,
                ),
        )
    }

    @Provides
    @Singleton
    fun provideAppUpdateConfig(): AppUpdateConfig = AppUpdateConfig(selfUpdateEnabled = BuildConfig.SELF_UPDATE)

    /** Exposes the app's device identity as the push module's device id source. */
    @Provides
    fun provideDeviceIdSource(identity: DeviceIdentity): DeviceIdSource =
        object : DeviceIdSource {
            // The provider is unscoped, so each injection gets a new adapter, but every call
            // defers to identity.id() at call time and suspends as that does.
            override suspend fun id(): String = identity.id()
        }

    /** System property holding the origin of a server on this machine, e.g. `http://127.0.0.1:43123`. */
    const val API_ORIGIN_PROPERTY = "tx.apiOrigin"
}
