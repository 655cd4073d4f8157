/*
 * Builds the data window table for one bar of a ChartModel: the bar time plus label/value pairs,
 * OHLCV first, then one row per pane series with a visible plot, in model order.
 */
package com.brinolix.client.feature.trade.prochart

import com.brinolix.client.core.chart.ChartModel
import com.brinolix.client.core.chart.ChartZoneMode
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * Строки таблицы «Окно данных»: время бара + OHLCV главной панели + значение первого
 * видимого плота каждой серии на панелях ([barIndex] null или вне диапазона → последний бар).
 */
internal class DataWindowRows(val time: String, val values: List<Pair<String, String>>) {

    companion object {

        private val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm")

        fun of(
            model: ChartModel,
            barIndex: Int?,
            digits: Int,
            labels: DataLabels,
        ): DataWindowRows? {
            val bars = model.bars
            // An empty bar set yields null rather than an empty table.
            if (bars.size == 0) return null
            // Null or out-of-range indexes fall back to the last bar: with 100 bars, barIndex 120
            // shows bar 99.
            val index =
                if (barIndex != null && barIndex in 0 until bars.size) barIndex else bars.size - 1
            val zone: ZoneId =
                if (model.display.zone == ChartZoneMode.UTC) ZoneOffset.UTC else ZoneId.systemDefault()
            val values = mutableListOf<Pair<String, String>>()
            values.add(labels.open to format(bars.open(index), digits))
            values.add(labels.high to format(bars.high(index), digits))
            values.add(labels.low to format(bars.low(index), digits))
            values.add(labels.close to format(bars.close(index), digits))
            // Volume is always shown with no decimals.
            values.add(labels.volume to format(bars.volume(index), 0))
            model.panes.forEach { pane ->
                // Суб-панели с фиксированным диапазоном показывают значения с 2 знаками,
                // остальные — с числом знаков инструмента
                val valueDigits = if (pane.id != "main" && pane.fixedRange != null) 2 else digits
                pane.series.forEach { series ->
                    val plot = series.plots.firstOrNull { it.visible }
                    if (plot != null) {
                        values.add(
                            series.legend to
                                format(plot.source.valueAt(plot.plotIndex, index), valueDigits),
                        )
                    }
                }
            }
            // Bar time is read as epoch milliseconds and shown in the zone chosen from the display
            // mode.
            val time = TIME.withZone(zone).format(Instant.ofEpochMilli(bars.time(index)))
            return DataWindowRows(time, values)
        }

        /**
         * NaN or infinite values become a dash, so gaps in indicator data show as a placeholder.
         */
        private fun format(value: Double, digits: Int): String =
            if (value.isNaN() || value.isInfinite()) {
                "—"
            } else {
                // Scale is clamped to 0..10 and rounded half up, e.g. 1.23456 with 4 digits gives
                // 1.2346; toPlainString avoids exponent notation.
                BigDecimal.valueOf(value).setScale(digits.coerceIn(0, 10), RoundingMode.HALF_UP)
                    .toPlainString()
            }
    }
}
