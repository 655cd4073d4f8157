/*
 * Five serializable annual income ranges, encoded by constant name.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class AnnualIncomeBand {
    UNDER_10K,
    FROM_10K_TO_50K,
    FROM_50K_TO_100K,
    FROM_100K_TO_250K,
    OVER_250K,
}
