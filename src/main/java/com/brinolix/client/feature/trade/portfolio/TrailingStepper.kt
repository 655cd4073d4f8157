/*
 * Passes an integer step to the view model's trailing stepping.
 */
package com.brinolix.client.feature.trade.portfolio

internal class TrailingStepper(private val viewModel: PositionSheetViewModel) : (Int) -> Unit {
    override fun invoke(value: Int) = viewModel.stepTrailing(value)
}
