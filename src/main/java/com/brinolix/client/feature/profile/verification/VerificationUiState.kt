/*
 * Holds what the verification screen renders: the loaded user and KYC profile, load and submit
 * progress with their errors, and two flags computed from the profile on every read.
 */
package com.brinolix.client.feature.profile.verification

import com.brinolix.client.core.model.KycProfileDto
import com.brinolix.client.core.model.KycStatus
import com.brinolix.client.core.model.KycStepKey
import com.brinolix.client.core.model.KycStepStatus
import com.brinolix.client.core.model.MeDto
import com.brinolix.client.feature.profile.ui.UiText

data class VerificationUiState(
    val me: MeDto? = null,
    val kyc: KycProfileDto? = null,
    val loading: Boolean = true,
    val error: UiText? = null,
    val submitting: Boolean = false,
    val submitError: UiText? = null,
) {
    /** The profile is under review (or approved) and can no longer be edited. */
    val locked: Boolean
        get() = kyc?.status == KycStatus.PENDING_REVIEW || kyc?.status == KycStatus.APPROVED

    /**
     * Submit is offered when the profile is in a submittable status, has at least one
     * required document step, and every required step is done (document steps may
     * also still be pending).
     */
    val canSubmit: Boolean
        get() {
            // With no profile, as in the default loading state, submit is not offered.
            val profile = kyc ?: return false
            if (profile.status !in SUBMITTABLE) return false
            val requiredDocumentSteps = profile.steps
                .filter { it.required && it.key in DOCUMENT_STEPS }
            // A profile with no required document step, including one with no steps at all, is
            // never submittable.
            if (requiredDocumentSteps.isEmpty()) return false
            // Example: PERSONAL required DONE and IDENTITY_DOCUMENT required PENDING gives true,
            // but PERSONAL required PENDING gives false, since PENDING passes only for document
            // steps; steps that are not required are ignored.
            return profile.steps.filter { it.required }.all {
                it.status == KycStepStatus.DONE ||
                    (it.key in DOCUMENT_STEPS && it.status == KycStepStatus.PENDING)
            }
        }

    companion object {
        val DOCUMENT_STEPS = setOf(
            KycStepKey.IDENTITY_DOCUMENT,
            KycStepKey.ADDRESS_DOCUMENT,
            KycStepKey.SELFIE,
        )
        /**
         * Leaves out exactly the two locked statuses, so whenever locked is true, canSubmit is
         * false.
         */
        private val SUBMITTABLE = setOf(
            KycStatus.NOT_STARTED, KycStatus.IN_PROGRESS,
            KycStatus.ADDITIONAL_INFO_REQUIRED, KycStatus.REJECTED,
        )
    }
}
