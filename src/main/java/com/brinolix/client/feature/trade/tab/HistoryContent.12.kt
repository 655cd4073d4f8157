/*
 * Builds display text for trade history: a range label shows the preset's name unless the preset
 * is CUSTOM, when it falls back to formatted dates; private helpers render amounts as plain money
 * text and parse nullable strings as decimals.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.HistoryPreset
import com.brinolix.client.feature.trade.domain.HistoryRange
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import com.brinolix.client.feature.trade.format.TradeFormat
import java.math.BigDecimal

/** Compose label text for the selected [range]. */
@Composable
fun rangeLabel(range: HistoryRange): String =
    if (range.preset == HistoryPreset.CUSTOM) datesLabel(range) else presetName(range.preset)

/** A single date when the range covers one day, otherwise a start–end period label. */
@Composable
private fun datesLabel(range: HistoryRange): String =
    if (range.startDate == range.endDate) {
        TradeFormat.date(range.startDate)
    } else {
        // Both dates are formatted before they fill the two arguments of trade_period_range.
        stringResource(R.string.trade_period_range, TradeFormat.date(range.startDate), TradeFormat.date(range.endDate))
    }

/**
 * The empty second argument is passed to money, and trim strips any surrounding whitespace left in
 * the result.
 */
private fun plain(amount: BigDecimal): String = TradeFormat.money(amount, "").trim()

/**
 * A null string and a string that toDecimalOrNull rejects both give zero, so "abc" yields 0.
 */
private fun String?.toDecimalOrZero(): BigDecimal = this?.toDecimalOrNull() ?: BigDecimal.ZERO
