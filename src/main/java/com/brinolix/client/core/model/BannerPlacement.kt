/*
 * Fixed set of banner placements, serialized by constant name through kotlinx.serialization.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class BannerPlacement {
    HOME,
    FUND,
    TRADE,
    DISCOVER,
    WEB_HOME
}
