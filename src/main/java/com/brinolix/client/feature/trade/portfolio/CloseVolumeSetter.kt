/*
 * Passes raw close-volume text unchanged to the view model's setter.
 */
package com.brinolix.client.feature.trade.portfolio

internal class CloseVolumeSetter(private val viewModel: PositionSheetViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.setCloseVolume(value)
}
