/*
 * Serializable set of input kinds that a form field can declare.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class FormFieldType {
    TEXT,
    NUMBER,
    SELECT,
    EMAIL,
    PHONE,
    FILE
}
