/*
 * Serializable route key for the change-passcode destination in the navigation graph.
 */
package com.brinolix.client.feature.auth.navigation

import kotlinx.serialization.Serializable

@Serializable
data object ChangePasscodeRoute
