/*
 * Serializable set of four size-limit kinds, encoded by kotlinx.serialization under their constant
 * names by default.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class RiskSizeLimit {
    NONE,
    MIN_VOLUME,
    MAX_VOLUME,
    FREE_MARGIN,
}
