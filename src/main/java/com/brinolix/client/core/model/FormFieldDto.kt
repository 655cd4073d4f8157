/*
 * Serializable description of one input a payment method asks for, with the rules its value must
 * meet.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * The value is stored under [key]. Length limits, [pattern] and [options] (for SELECT) apply
 * when they are set.
 */
@Serializable
data class FormFieldDto(
    val key: String,
    val label: String,
    val type: FormFieldType,
    val required: Boolean,
    val minLength: Int? = null,
    val maxLength: Int? = null,
    val pattern: String? = null,
    val options: List<FormFieldOptionDto>? = null,
)
