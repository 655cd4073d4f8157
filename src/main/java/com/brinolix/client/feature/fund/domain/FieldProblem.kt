/*
 * The kinds of validation problem a single form field can report.
 */
package com.brinolix.client.feature.fund.domain

/** A single field-level problem. */
enum class FieldProblem {
    REQUIRED,
    TOO_SHORT,
    TOO_LONG,
    INVALID_EMAIL,
    INVALID_PHONE,
    INVALID_NUMBER,
    INVALID_OPTION,
    INVALID_FORMAT,
}
