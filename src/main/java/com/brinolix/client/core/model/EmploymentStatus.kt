/*
 * Enumerates employment categories as a kotlinx-serializable enum, encoded by constant name.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class EmploymentStatus {
    EMPLOYED,
    SELF_EMPLOYED,
    UNEMPLOYED,
    RETIRED,
    STUDENT
}
