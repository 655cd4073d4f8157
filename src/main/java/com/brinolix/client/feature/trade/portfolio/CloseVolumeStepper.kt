/*
 * Passes an integer step to the view model's close-volume stepping.
 */
package com.brinolix.client.feature.trade.portfolio

internal class CloseVolumeStepper(private val viewModel: PositionSheetViewModel) : (Int) -> Unit {
    override fun invoke(value: Int) = viewModel.stepCloseVolume(value)
}
