/*
 * Qualifier for one of the OkHttp clients the network module provides beside the app's default,
 * authenticated client.
 */
package com.brinolix.client.core.network.di

import javax.inject.Qualifier

/** The plain OkHttp client: client info, DNS and logging, with no bearer token or refresh. The other clients are built from it. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class BaseHttpClient
