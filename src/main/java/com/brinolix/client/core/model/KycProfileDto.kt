/*
 * Carries one user's whole KYC verification record (status, level, step list, personal data,
 * optional sections, documents and review outcome) as a single serializable value.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * No field has a default, so under default Json settings each key must appear, with null allowed
 * for the nullable ones; timestamps stay unparsed strings.
 */
@Serializable
data class KycProfileDto(
    val status: KycStatus,
    val level: VerificationLevel,
    val steps: List<KycStepDto>,
    val personal: KycPersonalDto,
    val address: KycAddressDto?,
    val financial: KycFinancialDto?,
    val tax: KycTaxDto?,
    val appropriateness: AppropriatenessSummaryDto,
    val documents: List<KycDocumentDto>,
    val rejection: KycRejectionDto?,
    val infoRequest: String?,
    val submittedAt: String?,
    val reviewedAt: String?,
)
