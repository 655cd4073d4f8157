/*
 * One entry of an error's details: only message is required, while field and code may be null.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorDetail(
    val field: String? = null,
    val code: String? = null,
    val message: String,
)
