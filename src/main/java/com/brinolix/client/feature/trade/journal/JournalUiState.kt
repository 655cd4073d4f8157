package com.brinolix.client.feature.trade.journal

import java.time.LocalDate
import java.time.ZoneId

/** Everything the journal screen needs in one immutable snapshot. */
data class JournalUiState(
  val entries: List<JournalEntry> = emptyList(),
  val total: Int = 0,
  val days: List<LocalDate> = emptyList(),
  val day: LocalDate? = null,
  val level: JournalLevel? = null,
  val today: LocalDate = LocalDate.now(),
  val zone: ZoneId = ZoneId.systemDefault(),
)
