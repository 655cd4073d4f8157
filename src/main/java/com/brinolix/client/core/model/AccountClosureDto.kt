/*
 * Serializable record of one account closure request, with its reason, optional comment, data
 * deletion choice, status and optional review time.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AccountClosureDto(
    val id: String,
    val reason: String,
    val comment: String?,
    val deletePersonalData: Boolean,
    val status: AccountClosureStatus,
    val createdAt: String,
    val reviewedAt: String?,
)
