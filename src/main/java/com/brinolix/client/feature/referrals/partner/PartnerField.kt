/*
 * Lists the form's fields; the view model matches server detail paths against wireName to place
 * messages.
 */
package com.brinolix.client.feature.referrals.partner

/** Partner-form fields; [wireName] is the field's name in server error details. */
enum class PartnerField(val wireName: String) {
    EXPERIENCE("experience"),
    AUDIENCE("audience"),
    LINKS("links"),
    EXPECTED_CLIENTS("expectedClients"),
    MESSAGE("message"),
}
