/*
 * Gives each KYC form field one string key, so code names a field through a constant instead of
 * repeating the literal.
 */
package com.brinolix.client.feature.profile.verification

/** Keys of the KYC form's fields. */
object KycField {
    const val FIRST_NAME = "firstName"
    const val LAST_NAME = "lastName"
    /**
     * This key's text differs from its constant's name, so code should use the constant rather
     * than the literal.
     */
    const val COUNTRY = "countryCode"
    const val LINE1 = "line1"
    const val CITY = "city"
    const val STATE = "state"
    const val POSTAL_CODE = "postalCode"
    const val DATE_OF_BIRTH = "dateOfBirth"
    const val NATIONALITY = "nationality"
    const val TAX_COUNTRY = "taxCountry"
    const val US_PERSON = "usPerson"
    const val EMPLOYMENT = "employmentStatus"
    const val INCOME = "annualIncome"
    const val SOURCE = "sourceOfFunds"
    const val EXPERIENCE = "tradingExperience"
}
