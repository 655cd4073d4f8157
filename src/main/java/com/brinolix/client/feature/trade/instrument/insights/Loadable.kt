/*
 * Models a value that is loaded asynchronously: not yet started, in progress, ready with data, or
 * failed with a TradeError.
 */
package com.brinolix.client.feature.trade.instrument.insights

import com.brinolix.client.feature.trade.data.TradeError

public sealed interface Loadable<out T> {
  /**
   * Idle, Loading and Failed are Loadable<Nothing>, so covariance lets them stand for any
   * Loadable<T>.
   */
  public data object Idle : Loadable<Nothing>

  public data object Loading : Loadable<Nothing>

  public data class Ready<T>(
    val data: T,
  ) : Loadable<T>

  public data class Failed(
    val error: TradeError,
  ) : Loadable<Nothing>
}
