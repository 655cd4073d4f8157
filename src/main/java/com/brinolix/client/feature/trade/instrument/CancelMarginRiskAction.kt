/*
 * Exposes the view model's cancelMarginRisk call as a no-argument callback.
 */
package com.brinolix.client.feature.trade.instrument

private class CancelMarginRiskAction(
    private val viewModel: InstrumentViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.cancelMarginRisk()
    }
}
