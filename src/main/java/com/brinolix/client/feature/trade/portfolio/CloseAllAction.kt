/*
 * Calls the view model's closeAll when invoked as a no-argument callback.
 */
package com.brinolix.client.feature.trade.portfolio

internal class CloseAllAction(private val viewModel: PositionSheetViewModel) : () -> Unit {
    override fun invoke() = viewModel.closeAll()
}
