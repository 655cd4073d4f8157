/*
 * Holds one payment method's details as a serializable value, keeping amounts and fees as strings
 * next to its currencies and form fields.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Lets kotlinx.serialization generate the encoder and decoder, which requires
 * PaymentMethodCategory and FormFieldDto to be serializable too.
 */
@Serializable
data class PaymentMethodDto(
    val id: String,
    val code: String,
    val name: String,
    val category: PaymentMethodCategory,
    val logoUrl: String?,
    val currencies: List<String>,
    val minAmount: String,
    val maxAmount: String,
    val feeFixed: String,
    val feePercent: String,
    val processingTime: String,
    val slaHours: Int,
    val recommended: Boolean,
    val fields: List<FormFieldDto>,
    val instructions: String?,
)
