/*
 * Maps each financial-profile enum constant to the string resource id that labels it in the form.
 * Every function is a when expression over all of its enum's constants, with no else branch.
 * Adding a constant to one of these enums therefore stops compilation until it gets a label here.
 * The displayed wording, such as the band bounds and the currency, lives in the string resources
 * and not in this code.
 */
package com.brinolix.client.feature.profile.verification

import androidx.annotation.StringRes
import com.brinolix.client.core.model.AnnualIncomeBand
import com.brinolix.client.core.model.EmploymentStatus
import com.brinolix.client.core.model.SourceOfFunds
import com.brinolix.client.core.model.TradingExperience
import com.brinolix.client.feature.profile.R

/** The human labels for the enums the form offers as a choice. */
object FinancialLabels {

    @StringRes
    fun employment(value: EmploymentStatus): Int = when (value) {
        EmploymentStatus.EMPLOYED -> R.string.profile_employment_employed
        EmploymentStatus.SELF_EMPLOYED -> R.string.profile_employment_self_employed
        EmploymentStatus.UNEMPLOYED -> R.string.profile_employment_unemployed
        EmploymentStatus.RETIRED -> R.string.profile_employment_retired
        EmploymentStatus.STUDENT -> R.string.profile_employment_student
    }

    /**
     * Each income band maps to exactly one resource, so two bands never share a label.
     */
    @StringRes
    fun income(value: AnnualIncomeBand): Int = when (value) {
        AnnualIncomeBand.UNDER_10K -> R.string.profile_income_under_10k
        AnnualIncomeBand.FROM_10K_TO_50K -> R.string.profile_income_10k_50k
        AnnualIncomeBand.FROM_50K_TO_100K -> R.string.profile_income_50k_100k
        AnnualIncomeBand.FROM_100K_TO_250K -> R.string.profile_income_100k_250k
        AnnualIncomeBand.OVER_250K -> R.string.profile_income_over_250k
    }

    @StringRes
    fun source(value: SourceOfFunds): Int = when (value) {
        SourceOfFunds.SALARY -> R.string.profile_source_salary
        SourceOfFunds.BUSINESS -> R.string.profile_source_business
        SourceOfFunds.SAVINGS -> R.string.profile_source_savings
        SourceOfFunds.INVESTMENTS -> R.string.profile_source_investments
        SourceOfFunds.INHERITANCE -> R.string.profile_source_inheritance
        SourceOfFunds.OTHER -> R.string.profile_source_other
    }

    @StringRes
    fun experience(value: TradingExperience): Int = when (value) {
        // NONE has its own label, so a user with no trading experience is offered a distinct
        // choice.
        TradingExperience.NONE -> R.string.profile_experience_none
        TradingExperience.LESS_THAN_1_YEAR -> R.string.profile_experience_less_1
        TradingExperience.ONE_TO_3_YEARS -> R.string.profile_experience_1_3
        TradingExperience.OVER_3_YEARS -> R.string.profile_experience_over_3
    }
}
