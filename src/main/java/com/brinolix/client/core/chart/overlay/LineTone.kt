/*
 * Names the role a price line plays, from open positions and protective levels to alerts and
 * neutral references.
 */
package com.brinolix.client.core.chart.overlay

enum class LineTone {
    /** Open-position line. */
    POSITION,

    /** Stop-loss line. */
    STOP_LOSS,

    /** Take-profit line. */
    TAKE_PROFIT,

    /** Pending-order line. */
    PENDING,

    /** Price-alert line. */
    ALERT,

    /** Neutral reference line. */
    NEUTRAL,
}
