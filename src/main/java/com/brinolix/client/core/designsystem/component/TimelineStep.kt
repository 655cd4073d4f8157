package com.brinolix.client.core.designsystem.component

import com.brinolix.client.core.model.TrackerStepState

/**
 * One step on a timeline: a label and its state, with an optional time and note.
 */
data class TimelineStep(
    val label: String,
    val state: TrackerStepState,
    val time: String? = null,
    val note: String? = null,
)
