/*
 * Maps each KYC enum value shown by the verification screens to an Android string resource id, or
 * to a StatusTone for badges, so callers pair a label with the tone for the same value. Every
 * method is a when expression over one enum with no else branch, so Kotlin requires every constant
 * to be listed. Adding a constant to any of these enums stops compilation here until it gets a
 * mapping. The object holds no state, and callers resolve the ids to text.
 */
package com.brinolix.client.feature.profile.verification

import com.brinolix.client.core.designsystem.component.StatusTone
import com.brinolix.client.core.model.DocumentSide
import com.brinolix.client.core.model.KycDocumentStatus
import com.brinolix.client.core.model.KycDocumentType
import com.brinolix.client.core.model.KycRejectionReason
import com.brinolix.client.core.model.KycStatus
import com.brinolix.client.core.model.KycStepKey
import com.brinolix.client.core.model.KycStepStatus
import com.brinolix.client.feature.profile.R

/** Localized labels for KYC category keys, statuses and rejection reasons. */
internal object KycLabels {

    /**
     * ADDRESS and ADDRESS_DOCUMENT are distinct keys with distinct strings, and SELFIE here is
     * separate from KycDocumentType.SELFIE in documentType.
     */
    fun step(key: KycStepKey): Int = when (key) {
        KycStepKey.PERSONAL -> R.string.profile_kyc_step_personal
        KycStepKey.ADDRESS -> R.string.profile_kyc_step_address
        KycStepKey.FINANCIAL -> R.string.profile_kyc_step_financial
        KycStepKey.TAX -> R.string.profile_kyc_step_tax
        KycStepKey.APPROPRIATENESS -> R.string.profile_kyc_step_appropriateness
        KycStepKey.IDENTITY_DOCUMENT -> R.string.profile_kyc_step_identity
        KycStepKey.ADDRESS_DOCUMENT -> R.string.profile_kyc_step_address_document
        KycStepKey.SELFIE -> R.string.profile_kyc_step_selfie
    }

    /**
     * Labels a step's progress; step statuses have no tone mapping in this object, unlike overall
     * and document statuses.
     */
    fun stepStatus(status: KycStepStatus): Int = when (status) {
        KycStepStatus.TODO -> R.string.profile_kyc_step_todo
        KycStepStatus.PENDING -> R.string.profile_kyc_step_pending
        KycStepStatus.DONE -> R.string.profile_kyc_step_done
        KycStepStatus.REJECTED -> R.string.profile_kyc_step_rejected
    }

    /**
     * Label id for the overall profile status, meant to sit beside the tone statusTone returns for
     * the same value.
     */
    fun status(status: KycStatus): Int = when (status) {
        KycStatus.NOT_STARTED -> R.string.profile_kyc_status_not_started
        KycStatus.IN_PROGRESS -> R.string.profile_kyc_status_in_progress
        KycStatus.PENDING_REVIEW -> R.string.profile_kyc_status_pending_review
        KycStatus.ADDITIONAL_INFO_REQUIRED -> R.string.profile_kyc_status_info_required
        KycStatus.APPROVED -> R.string.profile_kyc_status_approved
        KycStatus.REJECTED -> R.string.profile_kyc_status_rejected
    }

    fun statusTone(status: KycStatus): StatusTone = when (status) {
        // Both pre-submission states share NEUTRAL, so a profile never started and one partly
        // filled differ only by label, not by colour.
        KycStatus.NOT_STARTED, KycStatus.IN_PROGRESS -> StatusTone.NEUTRAL
        KycStatus.PENDING_REVIEW -> StatusTone.INFO
        KycStatus.ADDITIONAL_INFO_REQUIRED -> StatusTone.WARNING
        KycStatus.APPROVED -> StatusTone.SUCCESS
        KycStatus.REJECTED -> StatusTone.DANGER
    }

    /**
     * Covers every KycDocumentType, OTHER included, which has its own string, so no uploaded
     * document is left without a label.
     */
    fun documentType(type: KycDocumentType): Int = when (type) {
        KycDocumentType.PASSPORT -> R.string.profile_doc_passport
        KycDocumentType.NATIONAL_ID -> R.string.profile_doc_national_id
        KycDocumentType.DRIVING_LICENSE -> R.string.profile_doc_driving_license
        KycDocumentType.RESIDENCE_PERMIT -> R.string.profile_doc_residence_permit
        KycDocumentType.PROOF_OF_ADDRESS -> R.string.profile_doc_proof_of_address
        KycDocumentType.SELFIE -> R.string.profile_doc_selfie
        KycDocumentType.BANK_STATEMENT -> R.string.profile_doc_bank_statement
        KycDocumentType.OTHER -> R.string.profile_doc_other
    }

    /**
     * Label id for the side of a document; SINGLE has wording of its own, distinct from FRONT.
     */
    fun side(side: DocumentSide): Int = when (side) {
        DocumentSide.FRONT -> R.string.profile_doc_side_front
        DocumentSide.BACK -> R.string.profile_doc_side_back
        DocumentSide.SINGLE -> R.string.profile_doc_side_single
    }

    fun documentStatus(status: KycDocumentStatus): Int = when (status) {
        KycDocumentStatus.PENDING -> R.string.profile_doc_status_pending
        KycDocumentStatus.APPROVED -> R.string.profile_doc_status_approved
        KycDocumentStatus.REJECTED -> R.string.profile_doc_status_rejected
    }

    /**
     * Uses the tones statusTone gives the matching profile states: PENDING is INFO like
     * PENDING_REVIEW, APPROVED is SUCCESS and REJECTED is DANGER.
     */
    fun documentTone(status: KycDocumentStatus): StatusTone = when (status) {
        KycDocumentStatus.PENDING -> StatusTone.INFO
        KycDocumentStatus.APPROVED -> StatusTone.SUCCESS
        KycDocumentStatus.REJECTED -> StatusTone.DANGER
    }

    /**
     * Each of the nine reasons, OTHER included, maps to its own explanation string.
     */
    fun rejection(reason: KycRejectionReason): Int = when (reason) {
        KycRejectionReason.DOCUMENT_UNREADABLE -> R.string.profile_reject_unreadable
        KycRejectionReason.DOCUMENT_EXPIRED -> R.string.profile_reject_expired
        KycRejectionReason.DOCUMENT_MISMATCH -> R.string.profile_reject_mismatch
        KycRejectionReason.ADDRESS_NOT_MATCHING -> R.string.profile_reject_address
        KycRejectionReason.UNSUPPORTED_DOCUMENT -> R.string.profile_reject_unsupported
        KycRejectionReason.SUSPECTED_FRAUD -> R.string.profile_reject_fraud
        KycRejectionReason.UNDERAGE -> R.string.profile_reject_underage
        KycRejectionReason.RESTRICTED_COUNTRY -> R.string.profile_reject_country
        KycRejectionReason.OTHER -> R.string.profile_reject_other
    }
}
