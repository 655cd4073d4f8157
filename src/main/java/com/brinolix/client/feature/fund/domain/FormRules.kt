/*
 * Validates one form value at a time and reports only the first failure found, in a fixed order:
 * emptiness, length, the type's shape, then the field's own pattern. problems runs check over a
 * field list to build a map from field key to problem. cleaned builds the trimmed values to send.
 * Both are driven by the field list, so values whose keys match no field are dropped.
 */
package com.brinolix.client.feature.fund.domain

import com.brinolix.client.core.model.FormFieldDto
import com.brinolix.client.core.model.FormFieldType
import java.util.regex.PatternSyntaxException

/**
 * Client-side validation of form field values. Values are capped at
 * [MAX_VALUE_LENGTH] when the field declares no length of its own.
 */
object FormRules {

    /** Length cap used when the field declares no maxLength. */
    private const val MAX_VALUE_LENGTH = 200

    private val EMAIL = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$")
    /**
     * An optional leading plus, then 6 to 20 digits, spaces, parentheses or hyphens; the
     * separators count toward that length.
     */
    private val PHONE = Regex("^\\+?[0-9 ()-]{6,20}$")
    /**
     * Optional minus, digits, optional fraction; "1e5", ".5" and "1,000" all fail.
     */
    private val NUMBER = Regex("^-?\\d+(\\.\\d+)?$")

    /** First problem found with [rawValue], or null when it is valid. */
    fun check(field: FormFieldDto, rawValue: String?): FieldProblem? {
        // Null and whitespace-only input both become empty, and later checks see the trimmed text,
        // so "  ab  " has length 2.
        val value = rawValue?.trim().orEmpty()
        // An empty optional field is valid and skips every other rule, including the pattern.
        if (value.isEmpty()) return if (field.required) FieldProblem.REQUIRED else null

        // A declared maxLength replaces the cap even when larger: maxLength 500 accepts 300
        // characters, while no maxLength rejects 201.
        if (value.length > (field.maxLength ?: MAX_VALUE_LENGTH)) return FieldProblem.TOO_LONG
        val minLength = field.minLength
        if (minLength != null && value.length < minLength) return FieldProblem.TOO_SHORT

        // The declared type picks the rule; types without a shape fall through to the pattern check below.
        when (field.type) {
            FormFieldType.EMAIL -> if (!EMAIL.matches(value)) return FieldProblem.INVALID_EMAIL
            FormFieldType.PHONE -> if (!PHONE.matches(value)) return FieldProblem.INVALID_PHONE
            FormFieldType.NUMBER -> if (!NUMBER.matches(value)) return FieldProblem.INVALID_NUMBER
            // Option values are compared exactly and case-sensitively; null options reject every
            // non-empty value.
            FormFieldType.SELECT -> if (field.options.orEmpty().none { it.value == value }) return FieldProblem.INVALID_OPTION
            FormFieldType.TEXT, FormFieldType.FILE -> Unit
        }

        // A pattern that fails to compile yields null, so the pattern check is skipped rather than
        // failing the field.
        val pattern = field.pattern?.let(::compile)
        // containsMatchIn needs only part of the value to match unless the pattern anchors itself,
        // so "\d" accepts "a1".
        if (pattern != null && !pattern.containsMatchIn(value)) return FieldProblem.INVALID_FORMAT

        return null
    }

    /** Every problem in [values], keyed by field. */
    fun problems(fields: List<FormFieldDto>, values: Map<String, String>): Map<String, FieldProblem> =
        fields.mapNotNull { field ->
            check(field, values[field.key])?.let { field.key to it }
        }.toMap()

    /** Only the fields that carry a non-blank value, trimmed. */
    fun cleaned(fields: List<FormFieldDto>, values: Map<String, String>): Map<String, String> =
        fields.mapNotNull { field ->
            values[field.key]?.trim()?.takeIf { it.isNotEmpty() }?.let { field.key to it }
        }.toMap()

    /** Null when the pattern is malformed. */
    private fun compile(pattern: String): Regex? =
        try {
            Regex(pattern)
        } catch (error: PatternSyntaxException) {
            null
        }
}
