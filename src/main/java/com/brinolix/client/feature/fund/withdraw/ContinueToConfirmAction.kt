/*
 * Exposes WithdrawViewModel.continueToConfirm as a no-argument function object for use as a
 * callback.
 */
package com.brinolix.client.feature.fund.withdraw

private class ContinueToConfirmAction(private val receiver: WithdrawViewModel) : () -> Unit {
  override fun invoke() = receiver.continueToConfirm()
}
