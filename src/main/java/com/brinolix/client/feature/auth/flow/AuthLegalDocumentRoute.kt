/*
 * Serializable value holding one slug string; two instances with equal slugs compare equal.
 */
package com.brinolix.client.feature.auth.flow

import kotlinx.serialization.Serializable

@Serializable
data class AuthLegalDocumentRoute(
    val slug: String,
)
