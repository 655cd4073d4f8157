/*
 * Wraps a view model so that its dismissMessage call can be passed around as a no-argument
 * function value.
 */
package com.brinolix.client.feature.referrals.copy

/** Bound reference to [CopyTradingViewModel.dismissMessage]. */
internal class DismissMessageReference(
    private val viewModel: CopyTradingViewModel
): Function0<Unit> {
  override fun invoke() {
    viewModel.dismissMessage()
  }
}
