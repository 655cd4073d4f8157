/*
 * Serializable singleton with no fields; as a data object it gets readable toString and equals.
 */
package com.brinolix.client.feature.trade.navigation

import kotlinx.serialization.Serializable

@Serializable
data object EditSymbolsRoute
