/*
 * Defaults let a warning decode with missing fields as UNKNOWN, WARNING and an empty message.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RiskWarningDto(
    val code: RiskWarningCode = RiskWarningCode.UNKNOWN,
    val level: RiskSeverity = RiskSeverity.WARNING,
    val message: String = ""
)
