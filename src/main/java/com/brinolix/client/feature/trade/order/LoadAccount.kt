/*
 * Asks the view model to load the given symbol for the given account.
 */
package com.brinolix.client.feature.trade.order

internal suspend fun loadAccount(viewModel: NewOrderViewModel, symbol: String, accountId: String) {
    viewModel.load(symbol, accountId)
}
