/*
 * Function object that passes a type string to the view model's selectType.
 */
package com.brinolix.client.feature.trade.tab

private class SelectTypeRef(private val viewModel: OpenRealAccountViewModel) : (String) -> Unit {
    override fun invoke(type: String) = viewModel.selectType(type)
}
