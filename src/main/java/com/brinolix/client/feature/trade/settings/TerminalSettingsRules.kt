/*
 * Converts stored settings to the values the settings screen shows, and user input back to stored
 * values. The object keeps no state, and every function is pure. tradeSize chooses the trade-size
 * tile value, and parseVolume checks a typed volume and normalizes it. The `of` function builds
 * TerminalSettings from server, local and device preferences. With no server DTO, every
 * server-sourced field is null, while the chart type falls back from the server value to the local
 * one and then to CANDLES.
 */
package com.brinolix.client.feature.trade.settings

import com.brinolix.client.core.chart.VolumeMode
import com.brinolix.client.core.chart.gridMode
import com.brinolix.client.core.model.ChartType
import com.brinolix.client.core.model.ClientSettingsDto
import com.brinolix.client.feature.trade.domain.QuoteViewMode
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Правила экрана «Настройки»: чистые функции, переводящие сохранённые значения
 * в отображаемые и обратно.
 */
object TerminalSettingsRules {

    /**
     * Плитка «Объём сделки»: положительное собственное значение ([own]) или, если его нет
     * или оно некорректно, объём счёта по умолчанию ([accountDefault]). Оба обрезаются
     * до двух знаков.
     */
    fun tradeSize(own: String?, accountDefault: BigDecimal): TradeSizeValue {
        // A missing, non-numeric, zero or negative own value becomes null, so "0" or "abc" falls
        // back to the account default.
        val custom = own?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 }
        return if (custom != null) {
            // RoundingMode.DOWN truncates, so "1.239" becomes "1.23". toPlainString avoids
            // exponent notation such as "1E+3".
            TradeSizeValue(custom.setScale(2, RoundingMode.DOWN).toPlainString(), own = true)
        } else {
            // The default gets the same truncation, and setScale also pads, so 0.5 becomes "0.50".
            TradeSizeValue(accountDefault.setScale(2, RoundingMode.DOWN).toPlainString(), own = false)
        }
    }

    /** Допустимый диапазон и формат объёма сделки. */
    private val MIN_VOLUME: BigDecimal = BigDecimal.ONE.movePointLeft(2)
    /**
     * The bounds are inclusive: parseVolume accepts 0.01 and 1000 but rejects 1000.01.
     */
    private val MAX_VOLUME: BigDecimal = BigDecimal("1000")
    /**
     * The pattern allows one to four integer digits and an optional one- or two-digit fraction,
     * with no sign or exponent. So ".5", "5." and "10000" fail.
     */
    private val VOLUME_SHAPE = Regex("^\\d{1,4}(\\.\\d{1,2})?$")

    /**
     * Разбор введённого объёма сделки: запятая считается десятичным разделителем.
     * null = невалидный ввод или значение вне диапазона.
     */
    fun parseVolume(input: String): String? {
        // A comma becomes the decimal point, so "1,5" becomes "1.5".
        val value = input.trim().replace(',', '.')
        // Checking the shape first means the BigDecimal constructor below never sees unparsable
        // text.
        if (!VOLUME_SHAPE.matches(value)) return null
        val bd = BigDecimal(value)
        // The comparison ignores scale: "0.00" falls below the minimum, and "9999" passes the
        // shape check but exceeds the maximum.
        if (bd < MIN_VOLUME || bd > MAX_VOLUME) return null
        // setScale without a rounding mode cannot throw here, because the shape allows at most two
        // fraction digits. "7" becomes "7.00".
        return bd.setScale(2).toPlainString()
    }

    /** Тумблер «Объём» → режим [VolumeMode] (вкл = OVERLAY, выкл = OFF). */
    fun volumeMode(on: Boolean): VolumeMode = if (on) VolumeMode.OVERLAY else VolumeMode.OFF

    /** Тумблер ↔ перечисление [QuoteViewMode]. */
    fun quoteViewMode(advanced: Boolean): QuoteViewMode =
        if (advanced) QuoteViewMode.ADVANCED else QuoteViewMode.SIMPLE

    /**
     * Сырые значения экрана → модель [TerminalSettings]. Без серверных настроек
     * серверные поля остаются null.
     */
    fun of(
        server: ClientSettingsDto?,
        local: LocalTradePrefs,
        device: DevicePrefs,
        accountDefault: BigDecimal,
    ): TerminalSettings = TerminalSettings(
        local.quoteViewMode == QuoteViewMode.ADVANCED,
        server?.soundsEnabled,
        server?.oneTapTrading,
        server?.quickClosing,
        local.chartTradeConfirmation,
        local.chartConfirmOffAcknowledged,
        server?.let { tradeSize(it.defaultVolume, accountDefault) },
        server?.chartType ?: local.localChartType ?: ChartType.CANDLES,
        device.chartView.volume != VolumeMode.OFF,
        !device.chartView.display.tradingHidden,
        device.chartView.tradeHistory,
        device.chartView.economicEvents,
        device.chartView.display.gridMode,
        device.chartView.display.candleColors,
        server?.showPendingOrdersOnChart,
        server?.showPriceAlertsOnChart,
        device.appearance.themeMode,
        device.appearance.chartColorScheme,
        server?.language,
        local.tradeTabLabel,
        device.appearance.pureBlack,
        device.appearance.keepScreenOn,
        device.vibration,
        device.lockWhenHidden,
    )
}
