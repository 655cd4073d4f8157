/*
 * Holds the appropriateness screen's loading flags and answers, and derives which view to show:
 * the questionnaire, the verdict, or a risk-acknowledgement prompt. A verdict from the latest
 * submit outranks the persisted summary in both showTest and needsAcknowledgement. So once a
 * result is set, the questionnaire hides even while retaking.
 */
package com.brinolix.client.feature.profile.verification

import com.brinolix.client.core.model.AppropriatenessResultDto
import com.brinolix.client.core.model.AppropriatenessSummaryDto
import com.brinolix.client.core.model.AppropriatenessTestDto
import com.brinolix.client.feature.profile.ui.UiText

/**
 * State of the appropriateness-test screen.
 * [summary] tells whether it has never been taken / was passed / was failed.
 */
data class AppropriatenessUiState(
    val loading: Boolean = true,
    val loadError: UiText? = null,
    val summary: AppropriatenessSummaryDto? = null,
    /** Current questionnaire. */
    val test: AppropriatenessTestDto? = null,
    /** questionId → selected option keys (≥ 1 needed per question). */
    val answers: Map<String, Set<String>> = emptyMap(),
    /** User tapped "retake" on a completed test — show the questionnaire instead of the verdict. */
    val retaking: Boolean = false,
    val submitting: Boolean = false,
    /** Verdict of the latest submit. */
    val result: AppropriatenessResultDto? = null,
    /** Sending the risk acknowledgement for an unacknowledged fail. */
    val acknowledging: Boolean = false,
    val error: UiText? = null,
) {
    /**
     * False while no test is loaded. A test with no questions counts as complete, because all over
     * an empty list is true.
     */
    val complete: Boolean
        get() = test?.questions?.all { !answers[it.id].isNullOrEmpty() } == true

    /** A fail (from this grading or an earlier persisted test) still lacks risk acknowledgement. */
    val needsAcknowledgement: Boolean
        get() = result?.let { !it.passed }
            ?: summary?.let { it.passed == false && !it.riskAcknowledged } ?: false

    /**
     * A null summary reads as never taken, the same as a null summary.passed, so the questionnaire
     * shows. A passed or failed summary shows it only after retake is tapped.
     */
    val showTest: Boolean
        get() = result == null && (summary?.passed == null || retaking)
}
