/*
 * Lifecycle stages held in KycStateDto.status; each constant serializes by its name, so renaming
 * one changes the encoded value.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Identity verification status progression.
 */
@Serializable
enum class KycStatus {
    NOT_STARTED,
    IN_PROGRESS,
    PENDING_REVIEW,
    ADDITIONAL_INFO_REQUIRED,
    APPROVED,
    REJECTED,
}
