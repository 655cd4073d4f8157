/*
 * Serializable destination with no arguments, declared as a single shared data object instance.
 */
package com.brinolix.client.feature.discover.navigation

import kotlinx.serialization.Serializable

@Serializable
data object EventRemindersRoute
