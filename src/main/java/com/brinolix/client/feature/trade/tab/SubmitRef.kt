/*
 * Function object whose every call forwards to the view model's submit().
 */
package com.brinolix.client.feature.trade.tab

private class SubmitRef(private val viewModel: OpenRealAccountViewModel) : () -> Unit {
    override fun invoke() = viewModel.submit()
}
