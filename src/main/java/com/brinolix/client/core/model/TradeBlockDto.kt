/*
 * Serializable record holding an AccountBlockReason, a message string and a list of NextStep
 * actions.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TradeBlockDto(
    val reason: AccountBlockReason,
    val message: String,
    val actions: List<NextStep>,
)
