/*
 * Holds a customer's financial KYC answers as a serializable record in which only occupation may
 * be null.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails if any key is missing, even the nullable
 * occupation.
 */
@Serializable
data class KycFinancialDto(
    val employmentStatus: EmploymentStatus,
    val occupation: String?,
    val annualIncome: AnnualIncomeBand,
    val sourceOfFunds: SourceOfFunds,
    val tradingExperience: TradingExperience
)
