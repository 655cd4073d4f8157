/*
 * Passes a boolean straight to the view model to turn trailing on or off.
 */
package com.brinolix.client.feature.trade.portfolio

internal class TrailingEnabledSetter(private val viewModel: PositionSheetViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = viewModel.setTrailingEnabled(value)
}
