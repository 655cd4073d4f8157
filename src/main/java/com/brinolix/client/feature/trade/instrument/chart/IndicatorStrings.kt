/*
 * Maps indicator type keys, parameter keys, plot keys and the chart-math enums to Android string
 * resource IDs, so callers resolve the text themselves with a Context. Lookups use exact,
 * case-sensitive keys. Unknown types make texts return null. Unknown parameter and plot keys fall
 * back to a default label, so a row always gets some text.
 */
package com.brinolix.client.feature.trade.instrument.chart

import androidx.annotation.StringRes
import com.brinolix.client.core.chartmath.indicators.IndicatorCategory
import com.brinolix.client.core.chartmath.indicators.MaType
import com.brinolix.client.core.chartmath.indicators.PriceSource
import com.brinolix.client.feature.trade.R
import java.math.BigDecimal

/**
 * Indikator-Keys → lokalisierte Texte: Kurztitel, Namen, Beschreibungen, Parameter, Plots und Optionen.
 */
object IndicatorStrings {
    /**
     * Keys are the uppercase indicator type identifiers. Each entry bundles the short title, full
     * name and description for one type.
     */
    private val TEXTS = mapOf(
        "SMA" to IndicatorTexts(R.string.trade_indicator_sma_short, R.string.trade_indicator_sma_name, R.string.trade_indicator_sma_desc),
        "EMA" to IndicatorTexts(R.string.trade_indicator_ema_short, R.string.trade_indicator_ema_name, R.string.trade_indicator_ema_desc),
        "WMA" to IndicatorTexts(R.string.trade_indicator_wma_short, R.string.trade_indicator_wma_name, R.string.trade_indicator_wma_desc),
        "BB" to IndicatorTexts(R.string.trade_indicator_bb_short, R.string.trade_indicator_bb_name, R.string.trade_indicator_bb_desc),
        "KC" to IndicatorTexts(R.string.trade_indicator_kc_short, R.string.trade_indicator_kc_name, R.string.trade_indicator_kc_desc),
        "ICHIMOKU" to IndicatorTexts(R.string.trade_indicator_ichimoku_short, R.string.trade_indicator_ichimoku_name, R.string.trade_indicator_ichimoku_desc),
        "PSAR" to IndicatorTexts(R.string.trade_indicator_psar_short, R.string.trade_indicator_psar_name, R.string.trade_indicator_psar_desc),
        "VWAP" to IndicatorTexts(R.string.trade_indicator_vwap_short, R.string.trade_indicator_vwap_name, R.string.trade_indicator_vwap_desc),
        "RSI" to IndicatorTexts(R.string.trade_indicator_rsi_short, R.string.trade_indicator_rsi_name, R.string.trade_indicator_rsi_desc),
        "MACD" to IndicatorTexts(R.string.trade_indicator_macd_short, R.string.trade_indicator_macd_name, R.string.trade_indicator_macd_desc),
        "STOCH" to IndicatorTexts(R.string.trade_indicator_stoch_short, R.string.trade_indicator_stoch_name, R.string.trade_indicator_stoch_desc),
        "CCI" to IndicatorTexts(R.string.trade_indicator_cci_short, R.string.trade_indicator_cci_name, R.string.trade_indicator_cci_desc),
        "ATR" to IndicatorTexts(R.string.trade_indicator_atr_short, R.string.trade_indicator_atr_name, R.string.trade_indicator_atr_desc),
        "ADX" to IndicatorTexts(R.string.trade_indicator_adx_short, R.string.trade_indicator_adx_name, R.string.trade_indicator_adx_desc),
        "WILLR" to IndicatorTexts(R.string.trade_indicator_willr_short, R.string.trade_indicator_willr_name, R.string.trade_indicator_willr_desc),
        "MOM" to IndicatorTexts(R.string.trade_indicator_mom_short, R.string.trade_indicator_mom_name, R.string.trade_indicator_mom_desc),
        "OBV" to IndicatorTexts(R.string.trade_indicator_obv_short, R.string.trade_indicator_obv_name, R.string.trade_indicator_obv_desc),
        "VOLUME" to IndicatorTexts(R.string.trade_indicator_volume_short, R.string.trade_indicator_volume_name, R.string.trade_indicator_volume_desc),
    )

    /**
     * Returns null for any key not listed, including a differently cased one such as "sma".
     */
    fun texts(type: String): IndicatorTexts? = TEXTS[type]

    /**
     * Keyed by parameter key alone, so a key gets the same label whatever the indicator, except
     * for the VWAP case handled in param.
     */
    private val PARAMS = mapOf(
        "length" to R.string.trade_indicator_param_length, "source" to R.string.trade_indicator_param_source,
        "mult" to R.string.trade_indicator_param_mult, "maType" to R.string.trade_indicator_param_ma_type,
        "atrLength" to R.string.trade_indicator_param_atr_length, "conversion" to R.string.trade_indicator_param_conversion,
        "base" to R.string.trade_indicator_param_base, "spanB" to R.string.trade_indicator_param_span_b,
        "displacement" to R.string.trade_indicator_param_displacement, "start" to R.string.trade_indicator_param_start,
        "increment" to R.string.trade_indicator_param_increment, "max" to R.string.trade_indicator_param_max,
        "fast" to R.string.trade_indicator_param_fast, "slow" to R.string.trade_indicator_param_slow,
        "signal" to R.string.trade_indicator_param_signal, "k" to R.string.trade_indicator_param_k,
        "kSmooth" to R.string.trade_indicator_param_k_smooth, "d" to R.string.trade_indicator_param_d,
        "diLength" to R.string.trade_indicator_param_di_length, "adxSmoothing" to R.string.trade_indicator_param_adx_smoothing,
        "maLength" to R.string.trade_indicator_param_ma_length,
    )

    /**
     * Only VWAP's "mult" gets the bands-multiplier label. Every other pair uses PARAMS, and
     * missing keys fall back to the length label. For example, ("BB", "mult") gives param_mult,
     * ("VWAP", "mult") gives param_bands_mult, and ("SMA", "foo") gives param_length.
     */
    @StringRes
    fun param(type: String, key: String): Int =
        if (type == "VWAP" && key == "mult") R.string.trade_indicator_param_bands_mult else PARAMS[key] ?: R.string.trade_indicator_param_length

    /**
     * "signal", "k", "d" and "spanB" also appear in PARAMS but point to different resources here,
     * because a plot line and a parameter with the same key are labelled separately.
     */
    private val PLOTS = mapOf(
        "ma" to R.string.trade_indicator_plot_ma, "basis" to R.string.trade_indicator_plot_basis,
        "upper" to R.string.trade_indicator_plot_upper, "lower" to R.string.trade_indicator_plot_lower,
        "tenkan" to R.string.trade_indicator_plot_tenkan, "kijun" to R.string.trade_indicator_plot_kijun,
        "chikou" to R.string.trade_indicator_plot_chikou, "spanA" to R.string.trade_indicator_plot_span_a,
        "spanB" to R.string.trade_indicator_plot_span_b, "sar" to R.string.trade_indicator_plot_sar,
        "vwap" to R.string.trade_indicator_plot_vwap, "rsi" to R.string.trade_indicator_plot_rsi,
        "hist" to R.string.trade_indicator_plot_hist, "macd" to R.string.trade_indicator_plot_macd,
        "signal" to R.string.trade_indicator_plot_signal, "k" to R.string.trade_indicator_plot_k,
        "d" to R.string.trade_indicator_plot_d, "cci" to R.string.trade_indicator_plot_cci,
        "atr" to R.string.trade_indicator_plot_atr, "adx" to R.string.trade_indicator_plot_adx,
        "plusDi" to R.string.trade_indicator_plot_plus_di, "minusDi" to R.string.trade_indicator_plot_minus_di,
        "wr" to R.string.trade_indicator_plot_wr, "mom" to R.string.trade_indicator_plot_mom,
        "obv" to R.string.trade_indicator_plot_obv, "volume" to R.string.trade_indicator_plot_volume,
    )

    /**
     * An unknown plot key falls back to the moving-average label rather than failing.
     */
    @StringRes
    fun plot(key: String): Int = PLOTS[key] ?: R.string.trade_indicator_plot_ma

    /**
     * This when has no else branch, so adding a PriceSource constant stops compilation until it is
     * mapped here.
     */
    @StringRes
    fun source(source: PriceSource): Int = when (source) {
        PriceSource.OPEN -> R.string.trade_indicator_source_open
        PriceSource.HIGH -> R.string.trade_indicator_source_high
        PriceSource.LOW -> R.string.trade_indicator_source_low
        PriceSource.CLOSE -> R.string.trade_indicator_source_close
        PriceSource.HL2 -> R.string.trade_indicator_source_hl2
        PriceSource.HLC3 -> R.string.trade_indicator_source_hlc3
        PriceSource.OHLC4 -> R.string.trade_indicator_source_ohlc4
    }

    /**
     * Exhaustive over MaType with no else branch, so a new MaType constant must get a label here.
     */
    @StringRes
    fun maType(type: MaType): Int = when (type) {
        MaType.SMA -> R.string.trade_indicator_ma_sma
        MaType.EMA -> R.string.trade_indicator_ma_ema
        MaType.WMA -> R.string.trade_indicator_ma_wma
    }

    /**
     * The parameter is nullable so that the unfiltered choice can share this function with the
     * real categories.
     */
    @StringRes
    fun category(category: IndicatorCategory?): Int = when (category) {
        // Null stands for no category filter and is shown with the "all" label.
        null -> R.string.trade_indicators_category_all
        IndicatorCategory.TREND -> R.string.trade_indicators_category_trend
        IndicatorCategory.MOMENTUM -> R.string.trade_indicators_category_momentum
        IndicatorCategory.VOLATILITY -> R.string.trade_indicators_category_volatility
        IndicatorCategory.VOLUME -> R.string.trade_indicators_category_volume
    }

    /** Parameterwerte ohne überflüssige Nachkommanullen (z. B. Faktor 2,5). */
    fun decimal(value: Double): String = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString()
}
