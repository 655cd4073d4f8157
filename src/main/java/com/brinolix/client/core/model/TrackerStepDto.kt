/*
 * One serializable tracker step: its state is an enum, and at is nullable but has no default.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TrackerStepDto(
    val key: String,
    val label: String,
    val state: TrackerStepState,
    val at: String?,
)
