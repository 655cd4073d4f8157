/*
 * Tells the view model it has gone to the background when the lifecycle stops or the start-stop
 * effect leaves composition.
 */
package com.brinolix.client.feature.trade.instrument

import androidx.lifecycle.compose.LifecycleStartStopEffectScope
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult

private class ViewModelStopOrDisposeResult(
    private val scope: LifecycleStartStopEffectScope,
    private val viewModel: InstrumentViewModel,
) : LifecycleStopOrDisposeEffectResult {
    /**
     * Runs once for each stop or disposal that follows a start.
     */
    override fun runStopOrDisposeEffect() {
        viewModel.onBackground()
    }
}
