/*
 * Handles the expiry choice for a new order and draws a bid/ask tick chart. Clicking an expiry
 * option closes the menu through a shared MutableState flag. SPECIFIED opens a date picker, and
 * every other kind goes straight to NewOrderRules.expiryChoice. A picked date plus the time
 * picker's hour and minute becomes an Instant in the given zone. TickChart pads the price range,
 * then maps prices to height through tickY and times to width through tickX.
 */
package com.brinolix.client.feature.trade.order

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.ExpiryKind
import com.brinolix.client.feature.trade.domain.NewOrderRules
import com.brinolix.client.feature.trade.domain.Tick
import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.max
import kotlin.math.min

private val CHART_HEIGHT = 0.dp

/**
 * These extension properties only read and write the wrapped value, so each MutableState gets a
 * role-specific name where it is used.
 */
private var MutableState<Boolean>.expirationMenuOpen: Boolean
    get() = value
    set(open) {
        value = open
    }

private var MutableState<Boolean>.expirationPickDate: Boolean
    get() = value
    set(pick) {
        value = pick
    }

private var MutableState<Long?>.expirationPickedDate: Long?
    get() = value
    set(date) {
        value = date
    }

private fun onExpiryOptionClicked(
    option: ExpiryKind,
    onChoice: (Expiration) -> Unit,
    menuOpen: MutableState<Boolean>,
    pickDate: MutableState<Boolean>,
) {
    // The menu closes first for every option, so it is dismissed whether a date picker follows or
    // the choice is reported at once.
    menuOpen.expirationMenuOpen = false
    if (option == ExpiryKind.SPECIFIED) {
        pickDate.expirationPickDate = true
    } else {
        // Kinds other than SPECIFIED carry no instant, so null is passed.
        onChoice(NewOrderRules.expiryChoice(option, null))
    }
}

private fun onSpecificDatePicked(
    date: LocalDate,
    timeState: TimePickerState,
    zone: ZoneId,
    onChoice: (Expiration) -> Unit,
    pickedDate: MutableState<Long?>,
) {
    // The picked date is combined with the hour and minute from the time picker, read in the given
    // zone, and converted to an Instant.
    val at = date.atTime(timeState.hour, timeState.minute).atZone(zone).toInstant()
    // The picked date is reset before the choice is reported.
    pickedDate.expirationPickedDate = null
    onChoice(NewOrderRules.expiryChoice(ExpiryKind.SPECIFIED, at))
}

@Composable
private fun expiryLabel(kind: ExpiryKind): String =
    stringResource(
        when (kind) {
            ExpiryKind.GTC -> R.string.trade_no_expiry_gtc
            ExpiryKind.TODAY -> R.string.trade_no_expiry_today
            ExpiryKind.SPECIFIED -> R.string.trade_no_expiry_specified
        },
    )

@Composable
private fun TickChart(
    ticks: List<Tick>,
    modifier: Modifier = Modifier,
) {
    val bid = TxTheme.colors.sell
    val ask = TxTheme.colors.buy
    val grid = TxTheme.colors.chartGrid
    val desc = stringResource(R.string.trade_no_chart_description)
    Box(
        modifier =
            modifier
                .fillMaxWidth()
                .height(CHART_HEIGHT)
                .background(TxTheme.colors.surface1)
                .semantics { contentDescription = desc },
        contentAlignment = Alignment.Center,
    ) {
        // Fewer than two ticks shows the waiting text, but a single tick is still drawn behind it
        // because the canvas only needs a non-empty list.
        if (ticks.size < 2) {
            Text(
                stringResource(R.string.trade_no_chart_waiting),
                color = TxTheme.colors.textTertiary,
                style = TxType.bodyS,
            )
        }
        if (ticks.isNotEmpty()) {
            Canvas(modifier = Modifier.fillMaxSize().padding(vertical = TxSpace.s3)) {
                val lo = ticks.minOf { min(it.bid, it.ask) }
                val hi = ticks.maxOf { max(it.bid, it.ask) }
                val rawSpan = hi - lo
                // Padding is 15% of the price range, so prices from 100 to 102 get 0.3 on each
                // side. When all prices are equal, 0.05% of hi stands in for the range, so hi of
                // 100 gives 0.0075.
                val vPad = (if (rawSpan > 0) rawSpan else hi * 0.0005) * 0.15
                val min = lo - vPad
                // The 1.0 fallback keeps the divisor positive when every price is zero.
                val span = ((hi + vPad) - min).takeIf { it > 0 } ?: 1.0
                val t0 = ticks.first().timeMs
                // Equal first and last timestamps fall back to 1 ms, so tickX never divides by
                // zero.
                val tSpan = (ticks.last().timeMs - t0).takeIf { it > 0 } ?: 1L
                // Three horizontal grid lines at quarter heights.
                repeat(3) { index ->
                    val gy = size.height * (index + 1) / 4f
                    drawLine(grid, Offset(0f, gy), Offset(size.width, gy), strokeWidth = 1f)
                }
                // Ask is drawn before bid, so bid lies on top where the lines cross.
                drawTickLine(ticks, this, t0, tSpan, min, span, { it.ask }, ask)
                drawTickLine(ticks, this, t0, tSpan, min, span, { it.bid }, bid)
            }
        }
    }
}

private fun DrawScope.tickX(
    ticks: List<Tick>,
    t0: Long,
    tSpan: Long,
    tick: Tick,
): Float =
    if (ticks.size == 1) {
        // A lone tick has no time span, so it is placed at the left edge.
        0f
    } else {
        (tick.timeMs - t0).toFloat() / tSpan * size.width
    }

/**
 * The result is flipped because canvas y grows downward: price at min maps to the bottom, min plus
 * span maps to the top, and halfway maps to height/2.
 */
private fun DrawScope.tickY(
    price: Double,
    min: Double,
    span: Double,
): Float = size.height - (((price - min) / span).toFloat() * size.height)
