/*
 * Serializable enum of the three states a position can be in.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class PositionStatus { OPEN, CLOSED, DELETED }
