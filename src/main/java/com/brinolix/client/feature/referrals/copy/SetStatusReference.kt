/*
 * Wraps a view model as a two-argument function value that forwards a follow and a string to
 * setStatus and returns nothing.
 */
package com.brinolix.client.feature.referrals.copy

import com.brinolix.client.core.model.CopyFollowDto

/** Bound reference to [CopyTradingViewModel.setStatus]. */
internal class SetStatusReference(
    private val viewModel: CopyTradingViewModel
): Function2<CopyFollowDto, String, Unit> {
  override fun invoke(follow: CopyFollowDto, status: String) {
    viewModel.setStatus(follow, status)
  }
}
