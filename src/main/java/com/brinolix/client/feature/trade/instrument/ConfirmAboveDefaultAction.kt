/*
 * Wraps the view model's confirmAboveDefault call as a no-argument callback.
 */
package com.brinolix.client.feature.trade.instrument

private class ConfirmAboveDefaultAction(
    private val viewModel: InstrumentViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.confirmAboveDefault()
    }
}
