/*
 * Serializable data object route, carrying no arguments and having one shared instance.
 */
package com.brinolix.client.feature.profile.navigation

import kotlinx.serialization.Serializable

@Serializable data object ChangePasswordRoute
