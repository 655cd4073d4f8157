/*
 * Passes a boolean straight to the view model to turn take profit on or off.
 */
package com.brinolix.client.feature.trade.portfolio

internal class TakeProfitEnabledSetter(private val viewModel: PositionSheetViewModel) :
        (Boolean) -> Unit {
    override fun invoke(value: Boolean) = viewModel.setTakeProfitEnabled(value)
}
