/*
 * Function object that passes an Int leverage to the view model's selectLeverage.
 */
package com.brinolix.client.feature.trade.tab

private class SelectLeverageRef(private val viewModel: OpenRealAccountViewModel) : (Int) -> Unit {
    override fun invoke(leverage: Int) = viewModel.selectLeverage(leverage)
}
