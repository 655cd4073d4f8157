/*
 * Function object that passes a currency string to the view model's selectCurrency.
 */
package com.brinolix.client.feature.trade.tab

private class SelectCurrencyRef(private val viewModel: OpenRealAccountViewModel) : (String) -> Unit {
    override fun invoke(currency: String) = viewModel.selectCurrency(currency)
}
