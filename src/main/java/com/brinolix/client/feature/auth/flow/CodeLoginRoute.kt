/*
 * Serializable singleton with no fields; as a data object, its toString prints its name.
 */
package com.brinolix.client.feature.auth.flow

import kotlinx.serialization.Serializable

@Serializable
data object CodeLoginRoute
