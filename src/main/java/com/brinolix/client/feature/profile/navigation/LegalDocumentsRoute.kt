/*
 * Fieldless serializable singleton route, equal wherever it is used as a destination.
 */
package com.brinolix.client.feature.profile.navigation

import kotlinx.serialization.Serializable

@Serializable data object LegalDocumentsRoute
