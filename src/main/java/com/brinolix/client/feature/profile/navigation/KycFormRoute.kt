/*
 * Serializable route carrying a step string; routes with different steps differ.
 */
package com.brinolix.client.feature.profile.navigation

import kotlinx.serialization.Serializable

@Serializable data class KycFormRoute(val step: String)
