/*
 * Function object whose every call forwards to the view model's retry().
 */
package com.brinolix.client.feature.trade.tab

private class RetryRef(private val viewModel: OpenRealAccountViewModel) : () -> Unit {
    override fun invoke() = viewModel.retry()
}
