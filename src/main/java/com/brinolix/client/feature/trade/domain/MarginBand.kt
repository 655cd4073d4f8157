/*
 * Names the two free-margin bands, warning and danger, a projection can fall in.
 */
package com.brinolix.client.feature.trade.domain

/** Which side of the free-margin thresholds the projection falls in. */
enum class MarginBand {
    WARNING,
    DANGER,
}
