/*
 * Serializable value holding one signal id, encoded and decoded as a whole.
 */
package com.brinolix.client.feature.discover.navigation

import kotlinx.serialization.Serializable

@Serializable
data class SignalDetailRoute(val signalId: String)
