/*
 * Wraps WithdrawViewModel.submit in a no-argument function object for use as a callback.
 */
package com.brinolix.client.feature.fund.withdraw

private class SubmitAction(private val receiver: WithdrawViewModel) : () -> Unit {
  override fun invoke() = receiver.submit()
}
