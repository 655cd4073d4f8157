/*
 * Serializable singleton with no fields, so it carries no arguments when encoded.
 */
package com.brinolix.client.feature.fund.navigation

import kotlinx.serialization.Serializable

@Serializable
data object AddPayoutAccountRoute
