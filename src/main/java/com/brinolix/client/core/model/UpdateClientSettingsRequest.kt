/*
 * Carries a partial update of client settings, where each field left at its default is treated as
 * not set.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Every field but defaultVolume uses null as its default, while defaultVolume is a Patch<String?>
 * defaulting to Keep, so a null volume stays a value distinct from its default.
 */
@Serializable
data class UpdateClientSettingsRequest(
    val theme: ThemeMode? = null,
    val chartColorScheme: ChartColorScheme? = null,
    val chartType: ChartType? = null,
    val language: SupportedLanguage? = null,
    val quickTrading: Boolean? = null,
    val oneTapTrading: Boolean? = null,
    val quickClosing: Boolean? = null,
    val defaultVolume: Patch<String?> = Patch.Keep,
    val showPendingOrdersOnChart: Boolean? = null,
    val showPriceAlertsOnChart: Boolean? = null,
    val soundsEnabled: Boolean? = null,
    val notifyTrading: Boolean? = null,
    val notifyPriceAlerts: Boolean? = null,
    val notifyFunds: Boolean? = null,
    val notifyNews: Boolean? = null,
    val notifyEconomicEvents: Boolean? = null,
    val emailMarketing: Boolean? = null,
)
