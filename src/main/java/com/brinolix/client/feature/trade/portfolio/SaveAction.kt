/*
 * Calls the view model's save when invoked as a no-argument callback.
 */
package com.brinolix.client.feature.trade.portfolio

internal class SaveAction(private val viewModel: PositionSheetViewModel) : () -> Unit {
    override fun invoke() = viewModel.save()
}
