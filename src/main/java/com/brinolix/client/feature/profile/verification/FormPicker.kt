/*
 * Names each picker sub-screen the verification form can open, one per choice.
 */
package com.brinolix.client.feature.profile.verification

/** The picker sub-screens the form can open. */
enum class FormPicker {
    NATIONALITY, ADDRESS_COUNTRY, TAX_COUNTRY, EMPLOYMENT, INCOME, SOURCE, EXPERIENCE, BIRTH_DATE,
}
