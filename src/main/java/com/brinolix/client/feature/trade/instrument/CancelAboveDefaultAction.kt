/*
 * Exposes the view model's cancelAboveDefault call as a no-argument callback.
 */
package com.brinolix.client.feature.trade.instrument

private class CancelAboveDefaultAction(
    private val viewModel: InstrumentViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.cancelAboveDefault()
    }
}
