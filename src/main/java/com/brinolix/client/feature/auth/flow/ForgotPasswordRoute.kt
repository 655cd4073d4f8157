/*
 * Serializable value whose optional email defaults to null, so it can be built without arguments.
 */
package com.brinolix.client.feature.auth.flow

import kotlinx.serialization.Serializable

@Serializable
data class ForgotPasswordRoute(val email: String? = null)
