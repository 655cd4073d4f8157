/*
 * Assigns each validated registration input to the wizard step that shows it and its wire name, so
 * field errors can be routed to their step.
 */
package com.brinolix.client.feature.auth.register

/** Fields surfaced in the per-field error map, tagged with the wizard step they belong to and their wire name. */
enum class RegisterField(val step: RegisterStep, val wireName: String) {
    EMAIL(RegisterStep.ACCOUNT, "email"),
    PASSWORD(RegisterStep.ACCOUNT, "password"),
    FIRST_NAME(RegisterStep.PERSONAL, "firstName"),
    LAST_NAME(RegisterStep.PERSONAL, "lastName"),
    COUNTRY(RegisterStep.PERSONAL, "countryCode"),
    PHONE(RegisterStep.PERSONAL, "phone"),
    /**
     * Marketing opt-in has no entry here, so it can never carry a per-field error.
     */
    REFERRAL(RegisterStep.CONFIRM, "referralCode"),
    TERMS(RegisterStep.CONFIRM, "acceptTerms"),
}
