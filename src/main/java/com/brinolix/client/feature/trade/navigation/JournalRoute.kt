/*
 * Serializable data object carrying no arguments, so every reference is the same single value.
 */
package com.brinolix.client.feature.trade.navigation

import kotlinx.serialization.Serializable

@Serializable
data object JournalRoute
