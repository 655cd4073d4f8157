/*
 * Singleton serializable route with no fields, so nothing extra is encoded.
 */
package com.brinolix.client.feature.profile.navigation

import kotlinx.serialization.Serializable

@Serializable data object DocumentsRoute
