/*
 * Fieldless serializable singleton; the data object supplies equals, hashCode and a readable
 * toString.
 */
package com.brinolix.client.feature.auth.flow

import kotlinx.serialization.Serializable

@Serializable
data object MfaRoute
