package com.brinolix.client.feature.trade.settings

import com.brinolix.client.core.chart.CandleColors
import com.brinolix.client.core.chart.GridStyle
import com.brinolix.client.core.data.preferences.VibrationMode
import com.brinolix.client.core.model.ChartColorScheme
import com.brinolix.client.core.model.ChartType
import com.brinolix.client.core.model.SupportedLanguage
import com.brinolix.client.core.model.ThemeMode
import com.brinolix.client.feature.trade.domain.TradeTabLabelMode

/**
 * Сводный снимок настроек терминала. Поля со значением `null` ещё не загружены.
 */
data class TerminalSettings(
    // ── TERMINAL ──────────────────────────────────────────────────────────
    val advancedQuotes: Boolean = true,
    /** null = ещё не загружено (см. accountLoaded). */
    val orderSounds: Boolean? = null,
    val oneTapTrading: Boolean? = null,
    val quickClosing: Boolean? = null,
    /** Подтверждение сделки с графика; по умолчанию `true`. */
    val chartTradeConfirmation: Boolean = true,
    /** Согласие на отключение подтверждения сделки с графика; по умолчанию `false`. */
    val chartConfirmOffAcknowledged: Boolean = false,
    val tradeSize: TradeSizeValue? = null,

    // ── CHART GLOBAL ─────────────────────────────────────────────────────
    val chartType: ChartType = ChartType.CANDLES,
    val showVolume: Boolean = false,
    val showTradeLevels: Boolean = true,
    val showTradeHistory: Boolean = true,
    val showEconomicEvents: Boolean = true,
    val grid: GridStyle = GridStyle.OFF,
    val candleColors: CandleColors = CandleColors.THEME,
    /** Показ отложенных заявок на графике. null до загрузки. */
    val showPendingOrders: Boolean? = null,
    val showPriceAlerts: Boolean? = null,

    // ── CHART LOCAL ──────────────────────────────────────────────────────
    val theme: ThemeMode = ThemeMode.DARK,
    val colorScheme: ChartColorScheme = ChartColorScheme.GREEN_RED,

    // ── APP UI ────────────────────────────────────────────────────────────
    val language: SupportedLanguage? = null,
    val tradeTabLabel: TradeTabLabelMode = TradeTabLabelMode.PNL,
    val pureBlack: Boolean = false,
    val keepScreenOn: Boolean = false,
    val vibration: VibrationMode = VibrationMode.DEFAULT,
    val lockWhenHidden: Boolean = false,
) {
    /** Настройки аккаунта считаются загруженными, когда известен oneTapTrading. */
    val accountLoaded: Boolean get() = oneTapTrading != null
}
