/*
 * Wraps a view model as a one-argument function value that hands the given follow to stop.
 */
package com.brinolix.client.feature.referrals.copy

import com.brinolix.client.core.model.CopyFollowDto

/** Bound reference to [CopyTradingViewModel.stop]. */
internal class StopReference(
    private val viewModel: CopyTradingViewModel
): Function1<CopyFollowDto, Unit> {
  override fun invoke(follow: CopyFollowDto) {
    viewModel.stop(follow)
  }
}
