/*
 * Gates a message against the user's notification toggles, mapping each known type string to one
 * settings flag; null settings and unlisted types always pass.
 */
package com.brinolix.client.core.push

import com.brinolix.client.core.model.ClientSettingsDto

/**
 * Client-side preference gate: true when the settings toggles (see [ClientSettingsDto])
 * allow showing this message. Types without a toggle and anything unknown pass through.
 * Margin call / stop-out are mandatory risk alerts and always pass.
 */
fun PushMessage.allowedBy(settings: ClientSettingsDto?): Boolean {
    if (settings == null) return true // unknown prefs → deliver
    return when (type) {
        "TRADE" -> settings.notifyTrading || key in ALWAYS_SHOWN
        "FUNDS" -> settings.notifyFunds
        "PRICE_ALERT" -> settings.notifyPriceAlerts
        "ECONOMIC_EVENT" -> settings.notifyEconomicEvents
        "PROMO" -> settings.notifyNews
        else -> true // other types are not preference-gated
    }
}

/**
 * Consulted only in the TRADE branch: a trade message with one of these keys shows even when
 * notifyTrading is off.
 */
private val ALWAYS_SHOWN = setOf("risk.margin_call", "risk.stop_out")
