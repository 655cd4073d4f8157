/*
 * Enumerates the problems stored as values in the form state's fieldErrors map.
 */
package com.brinolix.client.feature.referrals.partner

/** A single field's client-side validation problem. */
enum class PartnerFieldError {
    TOO_SHORT,
    TOO_LONG,
    LINK_INVALID,
    TOO_MANY_LINKS,
    NUMBER_OUT_OF_RANGE,
}
