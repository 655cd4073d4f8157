/*
 * Argument-free serializable route; data object gives value equality and readable toString.
 */
package com.brinolix.client.feature.profile.navigation

import kotlinx.serialization.Serializable

@Serializable data object CloseAccountRoute
