/*
 * Serializable data object route; no arguments travel with this destination.
 */
package com.brinolix.client.feature.profile.navigation

import kotlinx.serialization.Serializable

@Serializable data object LiveChatRoute
