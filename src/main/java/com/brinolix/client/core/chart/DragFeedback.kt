/*
 * Reports a dragged price as Allowed, with an optional chip, or as Blocked with a reason.
 */
package com.brinolix.client.core.chart

sealed interface DragFeedback {
    data class Allowed(
        val price: Double,
        val chip: ChipText?,
    ) : DragFeedback

    data class Blocked(
        val price: Double,
        val reason: String,
    ) : DragFeedback
}
