/*
 * Passes a boolean straight to the view model to turn stop loss on or off.
 */
package com.brinolix.client.feature.trade.portfolio

internal class StopLossEnabledSetter(private val viewModel: PositionSheetViewModel) :
        (Boolean) -> Unit {
    override fun invoke(value: Boolean) = viewModel.setStopLossEnabled(value)
}
