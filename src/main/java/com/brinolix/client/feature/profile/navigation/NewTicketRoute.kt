/*
 * Argument-free serializable singleton route, encoded without any fields or parameters.
 */
package com.brinolix.client.feature.profile.navigation

import kotlinx.serialization.Serializable

@Serializable data object NewTicketRoute
