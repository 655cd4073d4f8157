/*
 * Passes an integer step to the view model's stop-loss stepping.
 */
package com.brinolix.client.feature.trade.portfolio

internal class StopLossStepper(private val viewModel: PositionSheetViewModel) : (Int) -> Unit {
    override fun invoke(value: Int) = viewModel.stepStopLoss(value)
}
