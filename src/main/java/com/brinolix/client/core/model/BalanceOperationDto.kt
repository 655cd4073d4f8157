/*
 * Serializable balance operation whose time, amount and kind stay as unparsed strings.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class BalanceOperationDto(
    val id: String,
    val at: String,
    val amount: String,
    val kind: String,
)
