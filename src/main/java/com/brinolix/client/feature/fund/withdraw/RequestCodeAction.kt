/*
 * Wraps WithdrawViewModel.requestCode in a no-argument function object for use as a callback.
 */
package com.brinolix.client.feature.fund.withdraw

private class RequestCodeAction(private val receiver: WithdrawViewModel) : () -> Unit {
  override fun invoke() = receiver.requestCode()
}
