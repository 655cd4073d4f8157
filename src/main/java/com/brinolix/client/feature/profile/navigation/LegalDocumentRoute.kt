/*
 * Serializable route keyed by slug, so each slug is a separate destination.
 */
package com.brinolix.client.feature.profile.navigation

import kotlinx.serialization.Serializable

@Serializable data class LegalDocumentRoute(val slug: String)
