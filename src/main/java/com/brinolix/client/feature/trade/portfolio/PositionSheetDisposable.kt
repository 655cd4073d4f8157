/*
 * Stops the position sheet view model when Compose disposes the surrounding effect.
 */
package com.brinolix.client.feature.trade.portfolio

import androidx.compose.runtime.DisposableEffectResult

class PositionSheetDisposable(private val viewModel: PositionSheetViewModel) :
        DisposableEffectResult {
    override fun dispose() = viewModel.stop()
}
