/*
 * Serializable argument-free singleton route, so every navigation to it compares equal.
 */
package com.brinolix.client.feature.profile.navigation

import kotlinx.serialization.Serializable

@Serializable data object AppropriatenessRoute
