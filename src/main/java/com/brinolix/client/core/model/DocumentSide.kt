/*
 * Serializable document side values, FRONT, BACK or SINGLE, encoded by name.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class DocumentSide { FRONT, BACK, SINGLE }
