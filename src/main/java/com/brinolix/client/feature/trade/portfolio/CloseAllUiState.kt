/*
 * Holds the state of a close-all action: the chosen filter and optional side, counts per filter,
 * and a closing flag with an optional error.
 */
package com.brinolix.client.feature.trade.portfolio

import com.brinolix.client.core.model.CloseAllFilter
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.feature.trade.data.TradeError

data class CloseAllUiState(
  val filter: CloseAllFilter = CloseAllFilter.ALL,
  val side: OrderSide? = null,
  /** Counts per filter scope. */
  val counts: Map<CloseAllFilter, Int> = emptyMap(),
  val closing: Boolean = false,
  val error: TradeError? = null,
) {
  /**
   * A filter with no entry in counts counts as 0, so it disables closing.
   */
  val selectedCount: Int get() = counts[filter] ?: 0
  val canClose: Boolean get() = selectedCount > 0 && !closing
}
