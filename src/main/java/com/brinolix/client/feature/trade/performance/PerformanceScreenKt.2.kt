/*
 * Draws a one-month grid of daily performance with arrows to step between the allowed months.
 * Dates are parsed from the data first, and the grid is built from the month's day values and the
 * week start taken from the locale. Taps on arrows and day cells go out through onMonth and onDay,
 * so the caller owns the selected month.
 */
package com.brinolix.client.feature.trade.performance

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.theme.TxIcons
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.PerformanceDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.ui.SectionTitle
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.temporal.WeekFields
import java.util.Locale

@Composable
private fun PnlCalendar(
    data: PerformanceDto,
    month: YearMonth,
    months: List<YearMonth>,
    onMonth: (YearMonth) -> Unit,
    onDay: (LocalDate) -> Unit,
) {
    val locale = Locale.getDefault()
    // The week start comes from the device locale and is remembered per locale, so the header and
    // the grid share one value.
    val firstDay = remember(locale) { WeekFields.of(locale).firstDayOfWeek }
    // If either date fails to parse, the composable returns before drawing anything, so neither
    // the title nor the grid appears.
    val start = PerformanceUi.parseDate(data.startDate) ?: return
    val end = PerformanceUi.parseDate(data.endDate) ?: return
    // The grid layout is only recomputed when the data, the month or the week start changes.
    val layout = remember(data, month, firstDay) {
        PerformanceUi.calendarMonth(month, data.byDay, start, end, firstDay)
    }
    // indexOf gives -1 when month is not in months, and then both arrows are disabled.
    val index = months.indexOf(month)
    SectionTitle(stringResource(R.string.trade_performance_calendar))
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(
            onClick = { if (index > 0) onMonth(months[index - 1]) },
            enabled = index > 0,
        ) { Icon(TxIcons.ChevronLeft, contentDescription = stringResource(R.string.trade_performance_prev_month)) }
        // The "LLLL" pattern gives the stand-alone month name, followed by the four-digit year.
        val label = DateTimeFormatter.ofPattern("LLLL yyyy", locale).format(month)
        Text(
            label,
            style = TxType.titleS,
            color = TxTheme.colors.textPrimary,
            textAlign = TextAlign.Center,
            modifier = Modifier.weight(1f).semantics { heading() },
        )
        // The range stops before lastIndex, so the arrow is off on the last month. With three
        // months and index 2, 2 is not in 0 until 2. The range also leaves out -1.
        IconButton(
            onClick = { if (index in 0 until months.lastIndex) onMonth(months[index + 1]) },
            enabled = index in 0 until months.lastIndex,
        ) { Icon(TxIcons.ChevronRight, contentDescription = stringResource(R.string.trade_performance_next_month)) }
    }
    // Weekday header — locale-aware, derived from SHORT TextStyle.
    Row(Modifier.clearAndSetSemantics { }) {
        // The columns start at firstDay, the same value the layout used, so each day sits under
        // its own weekday.
        for (dow in PerformanceUi.weekdayOrder(firstDay)) {
            Text(
                dow.getDisplayName(java.time.format.TextStyle.SHORT, locale),
                style = TxType.labelS,
                color = TxTheme.colors.textTertiary,
                textAlign = TextAlign.Center,
                modifier = Modifier.weight(1f).padding(vertical = TxSpace.s2),
            )
        }
    }
    for (week in layout.weeks) {
        Row {
            for (cell in week) {
                // Each cell takes an equal share of the width with a 0.85 aspect ratio, so every
                // row has the same height.
                Box(
                    Modifier
                        .weight(1f)
                        .aspectRatio(0.85f)
                        .padding(1.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Null cells still draw an empty box, which keeps the later days in their
                    // correct columns.
                    if (cell != null) DayCell(cell = cell, currency = data.currency, onDay = onDay)
                }
            }
        }
    }
}
