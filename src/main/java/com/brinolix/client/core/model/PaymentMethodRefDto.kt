/*
 * Serializable reference to a payment method, grouped by a PaymentMethodCategory value.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PaymentMethodRefDto(
    val id: String,
    val code: String,
    val name: String,
    val category: PaymentMethodCategory,
)
