/*
 * Merges the journal's live entries with the chosen day and level into one screen state, using the
 * device's time zone. Any change to the entries, the day or the level rebuilds the state. Export
 * reads the current snapshot, so it matches what is on screen.
 */
package com.brinolix.client.feature.trade.journal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import java.time.ZoneId
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/** Feeds the journal screen. Mirrors the journal, adds the user's filter choices. */
@HiltViewModel
class JournalViewModel
@Inject
constructor(
  private val journal: TradeJournal,
) : ViewModel() {
  private val zone = ZoneId.systemDefault()
  // Set once when the view model is created, and never recomputed afterwards.
  private val today = LocalDate.now(zone)
  // Starts on today, so the screen opens on the current day rather than on the whole journal.
  private val day = MutableStateFlow<LocalDate?>(today)
  private val level = MutableStateFlow<JournalLevel?>(null)

  // Today is added to the day list even when it has no entries, so it is always selectable; days
  // run newest first.
  val uiState: StateFlow<JournalUiState> =
    combine(journal.entries, day, level) { entries, d, lvl ->
      JournalUiState(
        entries = JournalBook.filter(entries, d, lvl, zone),
        total = entries.size,
        days = (JournalBook.days(entries, zone) + today).distinct().sortedDescending(),
        day = d,
        level = lvl,
        today = today,
        zone = zone,
      )
    }
      .stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), JournalUiState(day = today, today = today, zone = zone))

  /** Show a single day, or pass `null` for the whole journal. */
  fun selectDay(value: LocalDate?) {
    day.value = value
  }

  /** Show only one level, or pass `null` for all of them. */
  fun selectLevel(value: JournalLevel?) {
    level.value = value
  }

  /** Plain-text log of the entries on screen, ready to share. */
  fun exportText(): String = JournalBook.export(uiState.value.entries, zone)

  fun clear() = journal.clear()

  private companion object {
    // Keeps the upstream collected for five seconds after the last subscriber leaves.
    const val STOP_TIMEOUT_MS = 5_000L
  }
}
