/*
 * Fixed expiry choices for a new alert, each tied to an optional duration.
 */
package com.brinolix.client.feature.trade.alerts

import java.time.Duration

/**
 * The expiry choice for a new alert. A `null` duration means the alert does not expire.
 */
enum class AlertExpiry(val duration: Duration?) {
    NONE(null),
    DAY(Duration.ofDays(1)),
    WEEK(Duration.ofDays(7)),
}
