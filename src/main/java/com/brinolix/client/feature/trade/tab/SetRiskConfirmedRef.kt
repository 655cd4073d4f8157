/*
 * Function object that passes the risk confirmation flag on to the view model's setRiskConfirmed.
 */
package com.brinolix.client.feature.trade.tab

private class SetRiskConfirmedRef(private val viewModel: OpenRealAccountViewModel) : (Boolean) -> Unit {
    override fun invoke(confirmed: Boolean) = viewModel.setRiskConfirmed(confirmed)
}
