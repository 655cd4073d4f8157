/*
 * Notification categories, which kotlinx serialization encodes by their constant names.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class NotificationType {
    TRADE, PRICE_ALERT, FUNDS, KYC, SECURITY, SUPPORT, PROMO, ECONOMIC_EVENT, SYSTEM
}
