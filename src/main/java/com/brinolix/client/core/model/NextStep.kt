/*
 * Serializable set of step values; each constant is encoded by its declared name, so renaming one
 * changes the wire value.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class NextStep {
    VERIFY_EMAIL,
    COMPLETE_PROFILE,
    TAKE_APPROPRIATENESS_TEST,
    UPLOAD_DOCUMENTS,
    ACCEPT_LEGAL_DOCUMENTS,
    WAIT_FOR_REVIEW,
    CREATE_REAL_ACCOUNT,
    DEPOSIT,
    CONTACT_SUPPORT,
}
