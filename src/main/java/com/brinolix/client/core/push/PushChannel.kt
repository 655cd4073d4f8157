/*
 * Maps backend notification types to the Android notification channels the app posts to. Each enum
 * entry carries the channel id, the title and description string resources, and the importance
 * used when the channel is registered.
 */
package com.brinolix.client.core.push

import android.app.NotificationManager
import androidx.annotation.StringRes

/**
 * The notification channels the app posts to, each with its own importance.
 */
enum class PushChannel(val id: String, @StringRes val title: Int, @StringRes val description: Int, val importance: Int) {
    /**
     * Android lets only the user change a channel's importance once it exists, so editing these
     * values does not affect channels already created on a device.
     */
    TRADING("trading", R.string.push_channel_trading, R.string.push_channel_trading_hint, NotificationManager.IMPORTANCE_HIGH),
    PRICE_ALERTS("price_alerts", R.string.push_channel_price_alerts, R.string.push_channel_price_alerts_hint, NotificationManager.IMPORTANCE_HIGH),
    ACCOUNT("account", R.string.push_channel_account, R.string.push_channel_account_hint, NotificationManager.IMPORTANCE_DEFAULT),
    SUPPORT("support", R.string.push_channel_support, R.string.push_channel_support_hint, NotificationManager.IMPORTANCE_DEFAULT),
    NEWS("news", R.string.push_channel_news, R.string.push_channel_news_hint, NotificationManager.IMPORTANCE_LOW);

    /**
     * Matching is exact and case-sensitive. For example, "PROMO" resolves to NEWS with low
     * importance, while "trade" falls through to ACCOUNT.
     */
    companion object {
        /** Resolves the channel for a backend notification-type name; null or unknown types fall back to [ACCOUNT]. */
        fun forType(type: String?): PushChannel = when (type) {
            "TRADE" -> TRADING
            "PRICE_ALERT" -> PRICE_ALERTS
            "SUPPORT" -> SUPPORT
            "ECONOMIC_EVENT", "PROMO" -> NEWS
            else -> ACCOUNT
        }
    }
}
