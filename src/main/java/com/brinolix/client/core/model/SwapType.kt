/*
 * Serializable swap kinds, encoded in JSON by their constant names, POINTS or PERCENT_ANNUAL.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class SwapType { POINTS, PERCENT_ANNUAL }
