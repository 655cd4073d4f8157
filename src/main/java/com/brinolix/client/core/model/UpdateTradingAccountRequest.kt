package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/** Request to update trading account. */
@Serializable
data class UpdateTradingAccountRequest(
    val nickname: String?,
)
