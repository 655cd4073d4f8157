/*
 * Serializable route key for the passcode settings destination in type-safe navigation.
 */
package com.brinolix.client.feature.auth.navigation

import kotlinx.serialization.Serializable

@Serializable
data object PasscodeSettingsRoute
