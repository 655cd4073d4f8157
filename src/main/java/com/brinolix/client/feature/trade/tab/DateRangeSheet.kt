/*
 * Shows a bottom sheet where the user picks either a named preset or a custom calendar range for
 * trade history, then reports the choice through one of two callbacks. The preset choice is
 * saveable state, while the custom range lives in the date range picker's state, and every
 * recomposition derives a preview range from whichever mode is active. That preview fills the
 * From/To values and also enables Apply. Dates cross into and out of the calendar as UTC midnight
 * millis, so each day maps back to itself.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.component.FilterChipItem
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.HistoryPreset
import com.brinolix.client.feature.trade.domain.HistoryRange
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.ChoiceChips
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.temporal.WeekFields
import java.util.Locale

/**
 * History range picker shown in a [TxBottomSheet].
 *
 * A row of preset chips (Today … Last 3 months, Custom) above the start/end
 * values of the selected range; choosing Custom shows a calendar range picker.
 * The Apply action is enabled only while the range is complete.
 *
 * With `customOnly` the preset chips are hidden and the mode is pinned to
 * [HistoryPreset.CUSTOM].
 *
 * Selectable calendar days are bounded by today via [PastDates].
 */
@Composable
fun DateRangeSheet(
    current: HistoryRange,
    onPreset: (HistoryPreset) -> Unit,
    onCustom: (LocalDate, LocalDate) -> Unit,
    onDismiss: () -> Unit,
    /** Hides the preset chips and pins the mode to Custom. */
    customOnly: Boolean = false,
) {
    // Read once and remembered, so preset windows, the selectable-day bound and custom ranges all
    // share one today for the sheet's lifetime.
    val today = remember { LocalDate.now(ZoneId.systemDefault()) }
    // Taken from the default locale and passed to preset computation, so week presets start on the
    // locale's first weekday, for example Sunday in a US locale and Monday in a French one.
    val firstDay = remember { WeekFields.of(Locale.getDefault()).firstDayOfWeek }
    // Saved across configuration changes.
    var preset by rememberSaveable { mutableStateOf(if (customOnly) HistoryPreset.CUSTOM else current.preset) }

    // Keyed on today and given today in the same UTC-midnight encoding the picker uses, so the
    // bound and the picker's days compare like with like.
    val days = remember(today) { PastDates(today.toUtcMillis()) }
    // Seed the calendar from the applied range as UTC start-of-day millis.
    val pickerState = rememberDateRangePickerState(current.startDate.toUtcMillis(), current.endDate.toUtcMillis(), selectableDates = days)
    // Both values stay null until a day is tapped, and the end stays null after only a start is
    // picked, which keeps Apply disabled in Custom mode.
    val customStart = pickerState.selectedStartDateMillis?.toLocalDate()
    val customEnd = pickerState.selectedEndDateMillis?.toLocalDate()

    // The span in play: the picked preset's window, or the calendar's custom range.
    // null ⇒ Apply disabled (a half-picked Custom range commits nothing).
    val previewRange = if (preset == HistoryPreset.CUSTOM) {
        if (customStart == null || customEnd == null) null else HistoryRange.custom(customStart, customEnd, today)
    } else {
        // Computed from the remembered today and firstDay, so tapping a chip updates the From/To
        // values at once without touching the calendar.
        HistoryRange.preset(preset, today, firstDay)
    }

    val title = stringResource(R.string.trade_history_select_period)
    val apply = stringResource(R.string.trade_history_apply)
    // In Custom mode the raw picker days go to onCustom rather than the previewRange endpoints.
    // onDismiss runs after either branch, so applying always closes the sheet.
    fun commit() {
        if (preset == HistoryPreset.CUSTOM) {
            if (customStart != null && customEnd != null) onCustom(customStart, customEnd)
        } else {
            onPreset(preset)
        }
        onDismiss()
    }

    // The same onDismiss serves both a plain dismissal and, through commit, an applied choice.
    TxBottomSheet(
        onDismiss = onDismiss,
        title = title,
        primaryLabel = apply,
        onPrimary = ::commit,
        primaryEnabled = previewRange != null,
    ) {
        if (!customOnly) {
            // Chip keys are enum names read back with valueOf, so a key that is not an exact
            // HistoryPreset name would throw IllegalArgumentException.
            ChoiceChips(
                items = HistoryPreset.MENU.map { FilterChipItem(key = it.name, label = presetLabel(it), selected = it == preset) },
                onSelect = { selected -> preset = HistoryPreset.valueOf(selected) },
            )
        }
        // Start and end of the selected range side by side.
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = TxSpace.s5),
            horizontalArrangement = Arrangement.spacedBy(TxSpace.s4), verticalAlignment = Alignment.Top,
        ) {
            // When previewRange is null, as with a half-picked custom range, both values fall back
            // to the dash placeholder.
            DateValue(stringResource(R.string.trade_history_from), previewRange?.startDate, Modifier.weight(1f))
            DateValue(stringResource(R.string.trade_history_to), previewRange?.endDate, Modifier.weight(1f))
        }
        // The picker state is created outside this branch, so leaving Custom and coming back keeps
        // whatever the calendar had selected.
        if (preset == HistoryPreset.CUSTOM) {
            // Calendar on the sheet's surface colour, without title, headline or
            // mode toggle, at a fixed height.
            @OptIn(ExperimentalMaterial3Api::class)
            val calendarColors = DatePickerDefaults.colors(containerColor = TxTheme.colors.surface2)
            @OptIn(ExperimentalMaterial3Api::class)
            DateRangePicker(
                state = pickerState, modifier = Modifier.fillMaxWidth().height(CalendarHeight).padding(top = TxSpace.s4),
                title = null, headline = null, showModeToggle = false,
                colors = calendarColors,
            )
        }
    }
}

/** Fixed calendar height. */
private val CalendarHeight = 420.dp

/** Localized label for a preset chip. */
@Composable
private fun presetLabel(preset: HistoryPreset): String = stringResource(
    when (preset) {
        // The when is used as an expression over the enum, so adding a HistoryPreset constant
        // fails compilation until it gets a label here.
        HistoryPreset.TODAY -> R.string.trade_period_today
        HistoryPreset.CURRENT_WEEK -> R.string.trade_period_week
        HistoryPreset.CURRENT_MONTH -> R.string.trade_period_month
        HistoryPreset.LAST_WEEK -> R.string.trade_period_last_week
        HistoryPreset.LAST_MONTH -> R.string.trade_period_last_month
        HistoryPreset.LAST_3_MONTHS -> R.string.trade_period_3_months
        HistoryPreset.CUSTOM -> R.string.trade_period_custom
    },
)

/** One range endpoint: small label over a `numM` value. */
@Composable
private fun DateValue(label: String, date: LocalDate?, modifier: Modifier) {
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(text = label, style = TxType.labelS, color = TxTheme.colors.textTertiary)
        Text(text = date?.let(TradeFormat::date) ?: "—", modifier = Modifier.padding(top = TxSpace.s1), style = TxType.numM, color = TxTheme.colors.textPrimary)
    }
}

/** Midnight-UTC millis ↔ the calendar's pure-date fields; UTC-pinned so the boundary days can't drift a day on high-offset devices. */
private fun LocalDate.toUtcMillis(): Long = atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
/**
 * This is the inverse of toUtcMillis, and reading in UTC keeps the round trip exact. Read in a
 * UTC−5 system zone, midnight UTC would instead fall on the previous evening and return the
 * previous day.
 */
private fun Long.toLocalDate(): LocalDate = Instant.ofEpochMilli(this).atZone(ZoneOffset.UTC).toLocalDate()
