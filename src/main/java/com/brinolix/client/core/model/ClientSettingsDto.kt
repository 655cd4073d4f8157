/*
 * Holds one client's display, language, trading-shortcut, chart-overlay, sound and notification
 * settings as a single serializable value.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * No property has a default, so every setting must be given on construction; defaultVolume is the
 * only nullable one and is kept as text.
 */
@Serializable
data class ClientSettingsDto(
    val theme: ThemeMode,
    val chartColorScheme: ChartColorScheme,
    val chartType: ChartType,
    val language: SupportedLanguage,
    val quickTrading: Boolean,
    val oneTapTrading: Boolean,
    val quickClosing: Boolean,
    val defaultVolume: String?,
    val showPendingOrdersOnChart: Boolean,
    val showPriceAlertsOnChart: Boolean,
    val soundsEnabled: Boolean,
    val notifyTrading: Boolean,
    val notifyPriceAlerts: Boolean,
    val notifyFunds: Boolean,
    val notifyNews: Boolean,
    val notifyEconomicEvents: Boolean,
    val emailMarketing: Boolean,
)
