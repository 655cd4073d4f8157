/*
 * Serializable enum of three verification levels, encoded by constant name.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/** Verification level. */
@Serializable
enum class VerificationLevel {
    NONE,
    BASIC,
    FULL,
}
