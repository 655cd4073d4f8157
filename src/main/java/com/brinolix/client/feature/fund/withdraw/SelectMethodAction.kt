/*
 * Exposes WithdrawViewModel.selectMethod as a callback that takes the chosen method string.
 */
package com.brinolix.client.feature.fund.withdraw

private class SelectMethodAction(private val receiver: WithdrawViewModel) : (String) -> Unit {
  override fun invoke(method: String) = receiver.selectMethod(method)
}
