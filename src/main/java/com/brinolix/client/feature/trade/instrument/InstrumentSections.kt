/*
 * Builds the instrument screen's Compose sections: chart-type labels, today's range, open trades,
 * the contract specification and weekly trading hours. Each section is stateless and turns DTOs
 * into SectionTitle and InfoRow rows. The only interaction is passed up through callbacks: row
 * taps via onOpenPosition and onOpenOrder, and the UTC/local hours toggle via onMode. The caller
 * owns the mode and feeds it back in. The quote may be null in several places; spread then shows a
 * dash, and pending orders get no current price.
 */
package com.brinolix.client.feature.trade.instrument

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.designsystem.component.spreadInPips
import com.brinolix.client.core.designsystem.component.RangeBar
import com.brinolix.client.core.designsystem.component.SegmentedControl
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.ChartType
import com.brinolix.client.core.model.InstrumentDetailDto
import com.brinolix.client.core.model.OrderDto
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.OrderStatus
import com.brinolix.client.core.model.OrderType
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.core.model.SwapType
import com.brinolix.client.core.model.TradingHoursDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import com.brinolix.client.feature.trade.domain.MinuteWindow
import com.brinolix.client.feature.trade.domain.TradingHours
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.portfolio.PendingOrderRow
import com.brinolix.client.feature.trade.portfolio.PositionRow
import com.brinolix.client.feature.trade.ui.InfoRow
import com.brinolix.client.feature.trade.ui.SectionTitle

import java.math.BigDecimal
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.temporal.WeekFields
import java.util.Locale

/**
 * The when is used as a value, so it must cover every ChartType; a new enum constant will not
 * compile until it gets a label here.
 */
@Composable
internal fun chartTypeLabel(type: ChartType): String = when (type) {
    ChartType.CANDLES -> stringResource(R.string.trade_chart_candles)
    ChartType.BARS -> stringResource(R.string.trade_chart_bars)
    ChartType.LINE -> stringResource(R.string.trade_chart_line)
    ChartType.AREA -> stringResource(R.string.trade_chart_area)
}

/** Today's low/high with a range bar at the current bid. */
@Composable
internal fun TodaySection(quote: QuoteDto, modifier: Modifier = Modifier) {
    Column(modifier = modifier.padding(horizontal = TxSpace.gutter)) {
        SectionTitle(stringResource(R.string.trade_today))
        // The marker sits at the bid, and low, high, change and percent are passed through from
        // the quote unchanged.
        RangeBar(
            low = quote.low,
            high = quote.high,
            current = quote.bid,
            digits = quote.digits,
            change = quote.change,
            changePercent = quote.changePercent,
        )
    }
}

/** Open positions and pending orders; tapping a row opens its detail. */
@Composable
internal fun OpenTradesSection(
    positions: List<PositionDto>,
    orders: List<OrderDto>,
    digits: Int,
    logoUrl: String?,
    currency: String,
    quote: QuoteDto?,
    onOpenPosition: (String) -> Unit,
    onOpenOrder: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        SectionTitle(
            text = stringResource(R.string.trade_open_trades_title),
            modifier = Modifier.padding(horizontal = TxSpace.gutter),
        )
        // Positions are always drawn before pending orders, each in the order the caller's lists
        // give.
        positions.forEach { position ->
            PositionRow(position, digits, logoUrl, currency, onClick = { onOpenPosition(position.id) })
        }
        // A buy order is compared against the ask and a sell order against the bid, the prices it
        // would fill at. With no quote, every order gets a null current price.
        orders.forEach { order ->
            PendingOrderRow(
                order = order,
                digits = digits,
                logoUrl = logoUrl,
                marketPrice = quote?.let { if (order.side == OrderSide.BUY) it.ask else it.bid },
                onClick = { onOpenOrder(order.id) },
            )
        }
    }
}

/** Working pending orders only: non-market, still pending and with a price. */
internal fun workingOrders(orders: List<OrderDto>): List<OrderDto> =
    orders.filter { it.type != OrderType.MARKET && it.status == OrderStatus.PENDING && it.price != null }

/** Contract, price step, volume bounds, live spread, swaps, stops level, leverage, commission and currencies. */
@Composable
internal fun InformationSection(detail: InstrumentDetailDto, quote: QuoteDto?, modifier: Modifier = Modifier) {
    Column(modifier = modifier.padding(horizontal = TxSpace.gutter)) {
        SectionTitle(stringResource(R.string.trade_information))
        InfoRow(
            stringResource(R.string.trade_contract_size),
            "${TradeFormat.plain(detail.contractSize)} ${detail.contractUnit}",
            info = stringResource(R.string.trade_info_contract_size),
        )
        InfoRow(stringResource(R.string.trade_min_price_change), TradeFormat.plain(detail.pointSize))
        // The plural form is chosen by detail.digits, which is also the second format argument.
        // For example, pip size "0.0001" with 5 digits fills both placeholders from these two
        // values.
        InfoRow(
            stringResource(R.string.trade_pip_size),
            pluralStringResource(
                R.plurals.trade_pip_size_value,
                detail.digits,
                TradeFormat.plain(detail.pipSize),
                detail.digits,
            ),
        )
        InfoRow(stringResource(R.string.trade_min_volume), TradeFormat.plain(detail.minVolume))
        InfoRow(stringResource(R.string.trade_max_volume), TradeFormat.plain(detail.maxVolume))
        InfoRow(stringResource(R.string.trade_volume_step_label), TradeFormat.plain(detail.volumeStep))
        InfoRow(
            stringResource(R.string.trade_max_total_volume),
            TradeFormat.plain(detail.maxTotalVolume),
            info = stringResource(R.string.trade_info_max_total_volume),
        )
        HorizontalDivider(color = TxTheme.colors.stroke1)
        // The value is the spread converted to pips and the sub line is the raw point count.
        // Without a quote the value is "—" and the sub line is null.
        InfoRow(
            label = stringResource(R.string.trade_spread),
            value = quote?.let { spreadInPips(it.spreadPoints, it.digits) } ?: "—",
            secondary = quote?.let { pluralStringResource(R.plurals.trade_points, it.spreadPoints, it.spreadPoints) },
            info = stringResource(R.string.trade_info_spread),
        )
        InfoRow(
            stringResource(R.string.trade_swap_long), swapText(detail.swapLong, detail.swapType),
            info = stringResource(R.string.trade_info_swap),
        )
        InfoRow(
            stringResource(R.string.trade_swap_short), swapText(detail.swapShort, detail.swapType),
            info = stringResource(R.string.trade_info_swap),
        )
        // The triple-swap day is mapped through TradingHours.dayOf and shown as the full weekday
        // name in the device's default locale.
        InfoRow(
            label = stringResource(R.string.trade_triple_swap_day),
            value = TradingHours.dayOf(detail.tripleSwapDay)
                .getDisplayName(java.time.format.TextStyle.FULL, Locale.getDefault()),
            info = stringResource(R.string.trade_info_triple_swap),
        )
        HorizontalDivider(color = TxTheme.colors.stroke1)
        // The stops distance in price is pointSize times stopsLevelPoints, then handed to
        // TradeFormat.pips with the pip size. For example, point 0.00001 and 30 points give
        // 0.00030 against pip 0.0001. The pip size is parsed only if the point size parsed. If
        // either fails, stopsPips is null and the pips sub line is dropped.
        val point = detail.pointSize.toDecimalOrNull()
        val pip = point?.let { detail.pipSize.toDecimalOrNull() }
        val stopsPips = if (point != null && pip != null) {
            TradeFormat.pips(point.multiply(BigDecimal.valueOf(detail.stopsLevelPoints.toLong())), pip)
        } else {
            null
        }
        // The value always shows raw points; only the pips sub line depends on the parsing above.
        InfoRow(
            label = stringResource(R.string.trade_stops_level),
            value = pluralStringResource(
                R.plurals.trade_points,
                detail.stopsLevelPoints,
                detail.stopsLevelPoints,
            ),
            secondary = stopsPips?.let { stringResource(R.string.trade_pips, it) },
            info = stringResource(R.string.trade_info_stops_level),
        )
        // The account's effective leverage is preferred, with the instrument maximum used when it
        // is null.
        InfoRow(
            stringResource(R.string.trade_leverage), TradeFormat.leverage(detail.effectiveLeverage ?: detail.maxLeverage),
            info = stringResource(R.string.trade_info_leverage),
        )
        // The commission row appears only when the value parses to a strictly positive number.
        // Null, zero, negative or unparsable values hide the row entirely.
        detail.commissionPerLot?.takeIf { it.toDecimalOrNull()?.signum() == 1 }?.let { commission ->
            InfoRow(
                stringResource(R.string.trade_commission_per_lot),
                TradeFormat.plain(commission),
                info = stringResource(R.string.trade_info_commission),
            )
        }
        InfoRow(
            label = stringResource(R.string.trade_currencies),
            value = stringResource(R.string.trade_currencies_value, detail.marginCurrency, detail.profitCurrency),
            info = stringResource(R.string.trade_info_currencies),
        )
    }
}

/**
 * The raw swap value is formatted plainly and the unit comes from the string resource matching the
 * swap type. The when must cover every SwapType.
 */
@Composable
private fun swapText(value: String, type: SwapType): String = when (type) {
    SwapType.POINTS -> stringResource(R.string.trade_swap_points, TradeFormat.plain(value))
    SwapType.PERCENT_ANNUAL -> stringResource(R.string.trade_swap_percent, TradeFormat.plain(value))
}

/** Weekly trading hours in UTC or local time with today highlighted, plus the first [MAX_HOLIDAYS] holidays. */
@Composable
internal fun TradingHoursSection(
    hours: TradingHoursDto,
    mode: HoursMode,
    onMode: (HoursMode) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The device zone drives both the local week and today's date in local mode.
    val zone = ZoneId.systemDefault()
    // Today is taken in the same zone as the displayed week, so the highlighted weekday matches
    // the rows. Near midnight the UTC and local dates can differ by one day.
    val today = LocalDate.now(if (mode == HoursMode.UTC) ZoneOffset.UTC else zone)
    // Keying on today means the week is rebuilt when the date has changed at the next
    // recomposition, not only when hours or mode change. The local week is built relative to
    // today.
    val week = remember(hours, mode, today) {
        if (mode == HoursMode.UTC) {
            TradingHours.utcWeek(hours)
        } else {
            TradingHours.localWeek(hours, zone, today)
        }
    }
    // Rows start at the locale's first day of the week.
    val firstDay = remember { WeekFields.of(Locale.getDefault()).firstDayOfWeek }
    Column(modifier = modifier.padding(horizontal = TxSpace.gutter)) {
        SectionTitle(
            text = stringResource(R.string.trade_trading_hours),
            trailing = {
                SegmentedControl(
                    options = listOf(stringResource(R.string.trade_hours_utc), stringResource(R.string.trade_hours_local)),
                    selectedIndex = mode.ordinal,
                    onSelect = { onMode(HoursMode.entries[it]) },
                    modifier = Modifier.width(HOURS_TOGGLE_WIDTH),
                )
            },
        )
        // A day missing from the computed week gets an empty list and is shown as closed.
        TradingHours.orderedDays(firstDay).forEach { day ->
            DayRow(
                day = day,
                windows = week[day].orEmpty(),
                isToday = day == today.dayOfWeek,
            )
        }
        // Holidays are taken in the order the DTO lists them, capped at MAX_HOLIDAYS, with no date
        // filtering here. The heading and rows appear only if at least one remains.
        val upcoming = hours.holidays.take(MAX_HOLIDAYS)
        if (upcoming.isNotEmpty()) {
            Text(
                text = stringResource(R.string.trade_holidays),
                style = TxType.labelS,
                color = TxTheme.colors.textTertiary,
                modifier = Modifier.padding(top = TxSpace.s4, bottom = TxSpace.s2),
            )
            upcoming.forEach { holiday ->
                val sessions = holiday.sessions.mapNotNull { session ->
                    val open = TradingHours.parseMinutes(session.open)
                    val close = TradingHours.parseMinutes(session.close)
                    if (open != null && close != null) TradingHours.formatWindow(MinuteWindow(open, close)) else null
                }
                InfoRow(
                    label = "${holiday.date} · ${holiday.name}",
                    value = if (sessions.isEmpty()) stringResource(R.string.trade_closed) else sessions.joinToString("; ") + " UTC",
                )
            }
        }
    }
}

/**
 * One weekday row: the name fills the remaining width and the hours sit right-aligned at the end.
 */
@Composable
private fun DayRow(day: DayOfWeek, windows: List<MinuteWindow>, isToday: Boolean) {
    val c = TxTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = DAY_ROW_HEIGHT),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Today's row is emphasised with a title style and primary colour; other days use body
        // style and secondary colour.
        Text(
            text = day.getDisplayName(java.time.format.TextStyle.FULL, Locale.getDefault()),
            style = if (isToday) TxType.titleS else TxType.bodyM,
            color = if (isToday) c.textPrimary else c.textSecondary,
            modifier = Modifier.weight(1f),
        )
        // Several windows for one day are joined with "; ". An empty list shows the closed label
        // in the tertiary colour.
        Text(
            text = if (windows.isEmpty()) {
                stringResource(R.string.trade_closed)
            } else {
                windows.joinToString("; ") { TradingHours.formatWindow(it) }
            },
            style = TxType.numS,
            color = if (windows.isEmpty()) c.textTertiary else c.textPrimary,
            textAlign = TextAlign.End,
        )
    }
}

/**
 * Upper bound on holiday rows; holidays beyond it are not shown at all.
 */
private const val MAX_HOLIDAYS = 5
/**
 * Fixed width for the UTC/local segmented control in the section title.
 */
private val HOURS_TOGGLE_WIDTH = 160.dp
/**
 * Minimum row height; rows can grow past it if the text wraps.
 */
private val DAY_ROW_HEIGHT = 36.dp
