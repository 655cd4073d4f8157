/*
 * Serializable value with a nullable email defaulting to null; equality compares that email.
 */
package com.brinolix.client.feature.auth.flow

import kotlinx.serialization.Serializable

@Serializable
data class LoginRoute(val email: String? = null)
