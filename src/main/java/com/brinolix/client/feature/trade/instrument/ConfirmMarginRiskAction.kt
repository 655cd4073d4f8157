/*
 * Wraps the view model's confirmMarginRisk call as a plain no-argument callback.
 */
package com.brinolix.client.feature.trade.instrument

private class ConfirmMarginRiskAction(
    private val viewModel: InstrumentViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.confirmMarginRisk()
    }
}
