/*
 * Serializable singleton with no fields, so it carries no arguments.
 */
package com.brinolix.client.feature.profile.navigation

import kotlinx.serialization.Serializable

@Serializable
data object VerificationRoute
