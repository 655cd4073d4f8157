/*
 * Qualifier for one of the OkHttp clients the network module provides beside the app's default,
 * authenticated client.
 */
package com.brinolix.client.core.network.di

import javax.inject.Qualifier

/** The client for the token refresh call: the base client, never carrying a bearer token or the refreshing authenticator. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class RefreshHttpClient
