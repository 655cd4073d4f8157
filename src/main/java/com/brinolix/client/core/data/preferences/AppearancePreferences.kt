package com.brinolix.client.core.data.preferences

import com.brinolix.client.core.model.ChartColorScheme
import com.brinolix.client.core.model.ThemeMode

/** Слепок настроек внешнего вида. */
data class AppearancePreferences(
    val themeMode: ThemeMode = ThemeMode.DARK,
    val chartColorScheme: ChartColorScheme = ChartColorScheme.GREEN_RED,
    val pureBlack: Boolean = false,
    val keepScreenOn: Boolean = false,
)
