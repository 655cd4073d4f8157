/*
 * Serializable enum of trade size sources, encoded by constant name by default.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class TradeSizeSource {
    CLIENT,
    GROUP,
    PLATFORM,
}
