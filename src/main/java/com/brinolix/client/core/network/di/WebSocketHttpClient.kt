/*
 * Qualifier for one of the OkHttp clients the network module provides beside the app's default,
 * authenticated client.
 */
package com.brinolix.client.core.network.di

import javax.inject.Qualifier

/** The client the realtime socket is opened with: the base client with protocol-level pings. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class WebSocketHttpClient
