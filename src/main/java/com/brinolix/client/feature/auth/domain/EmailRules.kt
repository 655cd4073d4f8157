/*
 * Checks only the outward shape of an email address, after trimming surrounding whitespace.
 */
package com.brinolix.client.feature.auth.domain

import kotlin.text.Regex

object EmailRules {

    /** Shape only — `local@domain.tld`, no spaces. */
    private val SHAPE = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

    fun looksValid(email: String): Boolean = SHAPE.matches(email.trim())
}
