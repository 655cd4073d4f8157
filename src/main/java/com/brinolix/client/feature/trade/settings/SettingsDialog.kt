/*
 * Names each trade settings dialog; being private, the enum is visible only inside this file.
 */
package com.brinolix.client.feature.trade.settings

/** Preference dialogs of the trade settings screen. */
internal enum class SettingsDialog {
    ONE_TAP, TRADE_SIZE, CHART_TYPE, CANDLE_COLORS, GRID,
    THEME, COLOR_SCHEME, LANGUAGE, TRADE_LABEL, CHART_CONFIRM_OFF, VIBRATION,
}
