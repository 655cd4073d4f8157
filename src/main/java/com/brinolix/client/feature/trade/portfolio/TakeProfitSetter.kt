/*
 * Passes raw take-profit text unchanged to the view model's setter.
 */
package com.brinolix.client.feature.trade.portfolio

internal class TakeProfitSetter(private val viewModel: PositionSheetViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.setTakeProfit(value)
}
