/*
 * Holds the immutable state of a performance screen: the account list and its selection, the
 * chosen period with optional custom dates, loading and error flags, the loaded performance data,
 * a selected month and an optional day sheet. The derived properties resolve the selected account
 * and the months the data spans, and they are recomputed on every read.
 */
package com.brinolix.client.feature.trade.performance

import com.brinolix.client.core.model.PerformanceDto
import com.brinolix.client.core.model.PerformancePeriod
import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.feature.trade.data.AccountsStatus
import com.brinolix.client.feature.trade.data.TradeError
import java.time.LocalDate
import java.time.YearMonth

data class PerformanceUiState(
  val accountsStatus: AccountsStatus = AccountsStatus.LOADING,
  val accounts: List<TradingAccountDto> = emptyList(),
  val accountId: String? = null,
  val period: PerformancePeriod = PerformancePeriod.MONTH,
  val customStart: LocalDate? = null,
  val customEnd: LocalDate? = null,
  val loading: Boolean = false,
  val error: TradeError? = null,
  val data: PerformanceDto? = null,
  val month: YearMonth? = null,
  val daySheet: PerformanceDaySheet? = null,
) {
  /**
   * Null when accountId is null or matches no loaded account.
   */
  val account: TradingAccountDto? get() = accounts.firstOrNull { it.id == accountId }

  /** Calendar months overlapped by the loaded data range. */
  val months: List<YearMonth>
    get() {
      // The result is empty when no data is loaded or either date fails to parse.
      val d = data ?: return emptyList()
      val start = PerformanceUi.parseDate(d.startDate) ?: return emptyList()
      val end = PerformanceUi.parseDate(d.endDate) ?: return emptyList()
      return PerformanceUi.months(start, end)
    }
}
