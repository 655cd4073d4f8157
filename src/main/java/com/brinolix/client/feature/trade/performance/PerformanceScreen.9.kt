package com.brinolix.client.feature.trade.performance

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.model.PerformanceDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.SectionTitle
import java.time.DayOfWeek
import java.time.format.TextStyle
import java.util.Locale
import kotlin.math.abs
import kotlin.ranges.coerceIn

/**
 * Fills the bar from the centre axis, to the right for zero or positive fractions and to the left
 * for negative ones, with length half the width times the fraction's magnitude; for example, a
 * width of 200 and a fraction of -0.5 give half 100 and extent 50, so the rectangle spans x 50 to
 * 100.
 */
@Composable
private fun DivergingBar(fraction: Float, modifier: Modifier = Modifier) {
    val up = TxTheme.direction.up
    val down = TxTheme.direction.down
    val axisColor = TxTheme.colors.stroke2
    Canvas(
        modifier =
            modifier.padding(horizontal = TxSpace.s3),
    ) {
        // The bar is 70% of the canvas height, centred vertically by starting 0.35 of the height
        // above cy.
        val cy = size.height / 2f
        val half = size.width / 2f
        // axis line through the middle
        drawLine(
            color = axisColor,
            start = Offset(half, 0f),
            end = Offset(half, size.height),
            strokeWidth = 1.dp.toPx(),
        )
        val extent = half * abs(fraction)
        // A zero fraction draws only the axis, so no zero-width rectangle is emitted.
        if (extent > 0f) {
            val left = if (fraction >= 0f) half else half - extent
            drawRect(
                color = if (fraction >= 0f) up else down,
                topLeft = Offset(left, cy - size.height * 0.35f),
                size = Size(extent, size.height * 0.7f),
            )
        }
    }
}

@Composable
private fun WeekdayBars(data: PerformanceDto) {
    // Keyed on the weekday list, so the fractions are recomputed only when that list changes, not
    // on every recomposition.
    val fractions =
        remember(data.byWeekday) {
            PerformanceUi.barFractions(data.byWeekday.map { it.netProfit })
        }
    SectionTitle(stringResource(R.string.trade_performance_by_weekday))
    val locale = Locale.getDefault()
    // java DayOfWeek numbering: MONDAY=1 .. SUNDAY=7.
    val descriptions = data.byWeekday.map { w ->
        val name = DayOfWeek.of(w.weekday.coerceIn(1, 7))
            .getDisplayName(TextStyle.FULL, locale)
        barDescription(name, w.netProfit, w.trades, data.currency)
    }
    val labels = data.byWeekday.map {
        DayOfWeek.of(it.weekday.coerceIn(1, 7)).getDisplayName(TextStyle.SHORT, locale)
    }
    ColumnBars(fractions, descriptions, labels, labelEvery = 1)
}

@Composable
private fun HourBars(data: PerformanceDto) {
    val fractions =
        remember(data.byHour) {
            PerformanceUi.barFractions(data.byHour.map { it.netProfit })
        }
    SectionTitle(stringResource(R.string.trade_performance_by_hour))
    val descriptions = data.byHour.map { h ->
        barDescription(PerformanceUi.hour(h.hour) + ":00", h.netProfit, h.trades, data.currency)
    }
    val labels = data.byHour.map { PerformanceUi.hour(it.hour) }
    ColumnBars(fractions, descriptions, labels, labelEvery = 3)
}

/**
 * Composable because it reads resources; the trade count both selects the plural form and fills
 * its placeholder.
 */
@Composable
private fun barDescription(name: String, netProfit: String, trades: Int, currency: String): String =
    stringResource(
        R.string.trade_performance_bar_cd,
        name,
        TradeFormat.signedMoney(netProfit, currency),
        pluralStringResource(R.plurals.trade_performance_trades_count, trades, trades),
    )
