/*
 * Keeps one ChartState per key that survives recreation through ChartState.saver, and brings its
 * density-dependent values up to date whenever the current density differs from the stored one.
 */
package com.brinolix.client.core.chart

import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalDensity

@Composable
fun rememberChartState(key: String): ChartState {
    val density = LocalDensity.current
    val state =
        rememberSaveable(key, saver = ChartState.saver) {
            ChartState(density, ChartState.limitsFor(density))
        }
    // Spacing is kept in pixels, so it is rescaled when the density changes.
    if (state.density != density) {
        // Example: 20 px of spacing at density 2 becomes 30 px at density 3.
        state.spacingState.floatValue = state.spacingState.floatValue * (density.density / state.density.density)
        state.density = density
        state.limits = ChartState.limitsFor(density)
    }
    return state
}
