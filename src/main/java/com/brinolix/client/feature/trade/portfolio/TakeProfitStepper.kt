/*
 * Passes an integer step to the view model's take-profit stepping.
 */
package com.brinolix.client.feature.trade.portfolio

internal class TakeProfitStepper(private val viewModel: PositionSheetViewModel) : (Int) -> Unit {
    override fun invoke(value: Int) = viewModel.stepTakeProfit(value)
}
