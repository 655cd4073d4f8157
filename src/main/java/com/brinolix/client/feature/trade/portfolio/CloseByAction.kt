/*
 * Passes the given string unchanged to the view model's closeBy.
 */
package com.brinolix.client.feature.trade.portfolio

internal class CloseByAction(private val viewModel: PositionSheetViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.closeBy(value)
}
