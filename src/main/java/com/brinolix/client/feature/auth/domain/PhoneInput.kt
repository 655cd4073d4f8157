/*
 * Result of normalizing a phone entry: nothing typed, a usable international number, or rejected
 * input.
 */
package com.brinolix.client.feature.auth.domain

sealed interface PhoneInput {

    data object Empty : PhoneInput

    /** The international form `+<code><local>`. */
    data class Valid(val number: String) : PhoneInput

    data object Invalid : PhoneInput
}
