/*
 * Serializable account status enum whose constant names are the default encoded values.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class TradingAccountStatus {
    ACTIVE,
    DISABLED,
    ARCHIVED,
}
