/*
 * Defines a serializable three-step scale that runs from LOW through HIGH.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/** Event impact level. */
@Serializable
enum class EventImpact {
    LOW,
    MEDIUM,
    HIGH,
}
