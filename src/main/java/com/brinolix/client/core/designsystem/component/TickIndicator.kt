/*
 * Holds the Compose state for one flash: up is observable state that triggers recomposition, alpha
 * is animated, and last keeps the previous value.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Per-instance state for a tick flash: the previous value, the tick direction and the
 * alpha of the fading tick colour.
 */
internal class TickIndicator(value: Double) {
    /** `true` → tick up, `false` → tick down. */
    var up by mutableStateOf(true)
    /**
     * The alpha starts at 0f, so no tick colour shows until it is animated.
     */
    val alpha = Animatable(0f)
    var last: Double = value
}
