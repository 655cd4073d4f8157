/*
 * Replaced as a whole on each change, and step defaults to 0 outside RUNNING.
 */
package com.brinolix.client.feature.auth.tour

data class TourState(
    val phase: TourPhase = TourPhase.HIDDEN,
    val step: Int = 0,
)
