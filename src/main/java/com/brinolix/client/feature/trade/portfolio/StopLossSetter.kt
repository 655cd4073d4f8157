/*
 * Passes raw stop-loss text unchanged to the view model's setter.
 */
package com.brinolix.client.feature.trade.portfolio

internal class StopLossSetter(private val viewModel: PositionSheetViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.setStopLoss(value)
}
