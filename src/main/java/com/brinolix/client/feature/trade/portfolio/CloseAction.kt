/*
 * Calls the view model's close when invoked as a no-argument callback.
 */
package com.brinolix.client.feature.trade.portfolio

internal class CloseAction(private val viewModel: PositionSheetViewModel) : () -> Unit {
    override fun invoke() = viewModel.close()
}
