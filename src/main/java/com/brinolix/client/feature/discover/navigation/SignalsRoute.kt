/*
 * Serializable value with an optional category, left null when none is given.
 */
package com.brinolix.client.feature.discover.navigation

import kotlinx.serialization.Serializable

@Serializable
data class SignalsRoute(val category: String? = null)
