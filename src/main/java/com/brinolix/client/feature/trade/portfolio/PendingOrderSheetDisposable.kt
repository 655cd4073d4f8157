/*
 * Stops the pending order view model when Compose disposes the surrounding effect.
 */
package com.brinolix.client.feature.trade.portfolio

import androidx.compose.runtime.DisposableEffectResult

class PendingOrderSheetDisposable(private val viewModel: PendingOrderViewModel) :
        DisposableEffectResult {
    override fun dispose() = viewModel.stop()
}
