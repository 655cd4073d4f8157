package com.brinolix.client.feature.trade.settings

import com.brinolix.client.feature.trade.data.TradeError

/**
 * Состояние экрана «Настройки»: значения [settings], ошибка и признак входа [signedIn].
 */
data class TerminalSettingsUiState(
    val settings: TerminalSettings = TerminalSettings(),
    /** Ошибка экрана; null — ошибки нет. */
    val error: TradeError? = null,
    val signedIn: Boolean = false,
)
