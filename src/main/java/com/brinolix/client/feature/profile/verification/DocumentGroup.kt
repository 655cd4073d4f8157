/*
 * Ties each KYC document type to a group and its verification step. The lookup searches the groups
 * in declaration order.
 */
package com.brinolix.client.feature.profile.verification

import com.brinolix.client.core.model.KycDocumentType
import com.brinolix.client.core.model.KycStepKey

/**
 * Document-type grouping shared by the upload card and the list, each group tied to the
 * [KycStepKey] it belongs to.
 */
enum class DocumentGroup(val step: KycStepKey, val types: List<KycDocumentType>) {
    /**
     * Declaration order here is also the order in which DocumentsUiState.groups lists the groups.
     */
    IDENTITY(
        KycStepKey.IDENTITY_DOCUMENT,
        listOf(
            KycDocumentType.PASSPORT,
            KycDocumentType.NATIONAL_ID,
            KycDocumentType.DRIVING_LICENSE,
            KycDocumentType.RESIDENCE_PERMIT,
        ),
    ),
    ADDRESS(KycStepKey.ADDRESS_DOCUMENT, listOf(KycDocumentType.PROOF_OF_ADDRESS, KycDocumentType.BANK_STATEMENT)),
    SELFIE(KycStepKey.SELFIE, listOf(KycDocumentType.SELFIE)),
    ;

    companion object {
        /**
         * Returns the first group whose list contains the type, or null when no group lists it.
         */
        fun of(type: KycDocumentType): DocumentGroup? = entries.firstOrNull { type in it.types }
    }
}
