/*
 * Lists serializable toggle keys; with kotlinx.serialization defaults, each entry is encoded by
 * its constant name.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/** Feature flags. */
@Serializable
enum class FeatureFlag {
    PASSWORDLESS_LOGIN,
    PRICE_ALERTS,
    TRADING_SIGNALS,
    ECONOMIC_CALENDAR,
    STORIES,
    REFERRALS,
    LIVE_CHAT,
}
