/*
 * Serializable data class whose only argument is the channel string, so kotlinx.serialization can
 * encode and decode it.
 */
package com.brinolix.client.feature.profile.navigation

import kotlinx.serialization.Serializable

@Serializable
data class VerifyContactRoute(val channel: String)
