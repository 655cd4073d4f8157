package com.brinolix.client.feature.trade.settings

import com.brinolix.client.core.data.preferences.AppearancePreferences
import com.brinolix.client.core.data.preferences.VibrationMode
import com.brinolix.client.feature.trade.instrument.chart.ChartViewSettings

/**
 * Device preferences: appearance, chart view settings, vibration and the
 * lock-when-hidden option.
 */
data class DevicePrefs(
    val appearance: AppearancePreferences = AppearancePreferences(),
    val chartView: ChartViewSettings = ChartViewSettings.PRO,
    /** Vibration/haptic feedback mode. */
    val vibration: VibrationMode = VibrationMode.DEFAULT,
    /** Whether the app locks when it is hidden. */
    val lockWhenHidden: Boolean = false,
)
