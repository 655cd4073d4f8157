/*
 * Exposes WithdrawViewModel.load as a no-argument callback function object.
 */
package com.brinolix.client.feature.fund.withdraw

private class LoadAction(private val receiver: WithdrawViewModel) : () -> Unit {
  override fun invoke() = receiver.load()
}
