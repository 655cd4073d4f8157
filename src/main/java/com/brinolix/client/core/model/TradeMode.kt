/*
 * Serializable enum of three trade modes; kotlinx.serialization encodes each constant by its name.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class TradeMode {
    FULL,
    CLOSE_ONLY,
    DISABLED,
}
