/*
 * Passes raw trailing text unchanged to the view model's setter.
 */
package com.brinolix.client.feature.trade.portfolio

internal class TrailingSetter(private val viewModel: PositionSheetViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.setTrailing(value)
}
