/*
 * Serializable tracker step states, encoded by name and held in TrackerStepDto.state.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class TrackerStepState { DONE, CURRENT, UPCOMING, FAILED }
