/*
 * Renders one day of a profit-and-loss calendar, with helpers that move between months in a list.
 * DayCell picks its colours from whether the cell lies in the period and from its tone. It shows
 * the day number and, when a day record exists, the compact net P&L. Only cells with a record are
 * clickable, passing their date to the caller.
 */
package com.brinolix.client.feature.trade.performance

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.format.TradeFormat
import java.time.LocalDate
import java.time.YearMonth

// Steps to the previous month in the list, if there is one.
private fun pnlCalendarPreviousMonth(months: List<YearMonth>, index: Int, onMonth: (YearMonth) -> Unit) {
    // At index 0 the lookup at -1 gives null from getOrNull, so the callback is skipped instead of
    // throwing.
    months.getOrNull(index - 1)?.let(onMonth)
}

// Steps to the next month in the list, if there is one.
private fun pnlCalendarNextMonth(months: List<YearMonth>, index: Int, onMonth: (YearMonth) -> Unit) {
    // At the last index, index + 1 equals the list size, so getOrNull yields null and nothing
    // fires.
    months.getOrNull(index + 1)?.let(onMonth)
}

@Composable
private fun DayCell(
    cell: CalendarCell,
    currency: String,
    onDay: (LocalDate) -> Unit,
) {
    val colors = TxTheme.colors
    val direction = TxTheme.direction
    val isRecorded = cell.inPeriod

    // Out-of-period cells are transparent whatever their tone, and in-period cells with none of
    // the three tones fall back to surface1.
    val bg: Color = when {
        !isRecorded -> Color.Transparent
        cell.tone == PnlTone.PROFIT -> direction.upContainer
        cell.tone == PnlTone.LOSS -> direction.downContainer
        cell.tone == PnlTone.FLAT -> colors.surface3
        else -> colors.surface1
    }
    // Day number is secondary emphasis; only the P&L value carries the direction tone.
    val dayNumberColor: Color = if (isRecorded) colors.textSecondary else colors.textDisabled
    // FLAT and any other tone share the neutral text colour, while the background still sets FLAT
    // apart.
    val pnlColor: Color = when (cell.tone) {
        PnlTone.PROFIT -> direction.up
        PnlTone.LOSS -> direction.down
        else -> colors.textSecondary
    }
    val day = cell.day
    val fallbackDate = TradeFormat.date(cell.date)
    // Without a day record the cell is announced by its date alone; otherwise the label adds the
    // pluralised trade count and the signed net profit.
    val semanticLabel = if (day == null) {
        fallbackDate
    } else {
        stringResource(
            R.string.trade_performance_day_cd,
            fallbackDate,
            pluralStringResource(R.plurals.trade_performance_trades_count, day.trades, day.trades),
            TradeFormat.signedMoney(day.netProfit, currency),
        )
    }
    val openDailyDetailLabel = stringResource(R.string.trade_performance_day_open)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(TxRadius.s))
            .background(bg)
            .then(
                if (day == null) {
                    Modifier
                } else {
                    // remember keyed on cell and onDay keeps the same click lambda across
                    // recompositions until either changes.
                    Modifier.clickable(
                        onClickLabel = openDailyDetailLabel,
                        role = Role.Button,
                        onClick = remember(cell, onDay) { { onDay(cell.date) } },
                    )
                },
            )
            .clearAndSetSemantics { contentDescription = semanticLabel }
            .padding(TxSpace.s1),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = cell.date.dayOfMonth.toString(),
            style = TxType.bodyS,
            color = dayNumberColor,
        )
        // The amount appears only with a day record, matching when the cell is clickable.
        if (day != null) {
            Text(
                text = PerformanceUi.compactMoney(day.netProfit),
                style = TxType.labelS,
                color = pnlColor,
                maxLines = 1,
            )
        }
    }
}
