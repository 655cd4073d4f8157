/*
 * Serializable singleton that serves as the type-safe navigation key for the partner application.
 */
package com.brinolix.client.feature.referrals.navigation

import kotlinx.serialization.Serializable

@Serializable
data object PartnerApplicationRoute
