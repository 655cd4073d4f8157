/*
 * Serializable choice between hedging and netting margin modes, written as the constant's name.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class MarginMode { HEDGING, NETTING }
