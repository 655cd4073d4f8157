/*
 * Renders the appropriateness questionnaire and its outcome from a single view-model state, which
 * can be loading, a load error, the question list, or the graded result. AppropriatenessScreen
 * reads the same state flags twice: once to choose the bottom action and once to choose the body,
 * so the visible button always matches the visible content. QuestionCard turns each question into
 * radio or checkbox rows and reports taps upward only as option ids. TestOutcome combines a fresh
 * grading result with a stored summary to show the pass or fail message, the score and the retake
 * timing. Leaving the screen after submission happens whenever the view model's done flow emits.
 */
package com.brinolix.client.feature.profile.verification

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.AppropriatenessQuestionDto
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.ui.InfoTone
import com.brinolix.client.feature.profile.ui.ProfileFormat
import com.brinolix.client.feature.profile.ui.ProfileScaffold
import com.brinolix.client.feature.profile.ui.FormError
import com.brinolix.client.feature.profile.ui.LoadingBox
import com.brinolix.client.feature.profile.ui.ErrorBox
import com.brinolix.client.feature.profile.ui.InfoCard
import com.brinolix.client.feature.profile.ui.asString

/**
 * The appropriateness step: questionnaire → graded result → risk acknowledgement where missed.
 */
@Composable
fun AppropriatenessScreen(
    onBack: () -> Unit,
    onDone: () -> Unit,
    viewModel: AppropriatenessViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so state changes made in the
    // background are picked up when the screen returns.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Lets the long-running effect below call the newest onDone lambda without restarting the
    // collection each time the caller passes a new lambda.
    val currentOnDone by rememberUpdatedState(onDone)

    // Keyed on the view model, so one collector runs per view-model instance, and every emission
    // of done triggers onDone.
    LaunchedEffect(viewModel) {
        viewModel.done.collect { currentOnDone() }
    }

    // Branch order matters. No actions are passed while loading or after a load error. showTest is
    // checked before needsAcknowledgement, so the acknowledge button can appear only once the
    // questionnaire is hidden.
    val actions: (@Composable ColumnScope.() -> Unit)? = when {
        state.loading || state.loadError != null -> null
        state.showTest -> {
            {
                FormError(state.error?.asString())
                // Submission stays disabled until state.complete is true, and shows progress while
                // submitting.
                TxButton(
                    text = stringResource(R.string.profile_test_submit),
                    onClick = viewModel::submit,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = state.complete,
                    loading = state.submitting,
                )
            }
        }
        // This is the failed-outcome case that needs consent; the acknowledge button replaces Done
        // until the view model clears the flag.
        state.needsAcknowledgement -> {
            {
                FormError(state.error?.asString())
                TxButton(
                    text = stringResource(R.string.profile_test_acknowledge),
                    onClick = viewModel::acknowledgeRisk,
                    modifier = Modifier.fillMaxWidth(),
                    loading = state.acknowledging,
                )
            }
        }
        else -> {
            {
                // Done calls onDone directly, bypassing the view model and its done flow.
                TxButton(
                    text = stringResource(R.string.profile_done),
                    onClick = onDone,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }

    ProfileScaffold(
        title = stringResource(R.string.profile_kyc_step_appropriateness),
        onBack = onBack,
        bottomBar = actions,
    ) {
        // These values are copied into locals so the null checks in the when below smart-cast them
        // for the calls that follow.
        val loadError = state.loadError
        val test = state.test
        when {
            state.loading -> LoadingBox()
            loadError != null -> ErrorBox(loadError.asString(), viewModel::load)
            // Both conditions are required: if showTest is true but test is still null, control
            // falls through to TestOutcome.
            state.showTest && test != null -> {
                Text(
                    text = stringResource(R.string.profile_test_intro),
                    modifier = Modifier.padding(horizontal = TxSpace.gutter),
                    color = TxTheme.colors.textSecondary,
                    style = TxType.bodyM,
                )
                // The index is zero-based, so adding one gives display numbering: the third
                // question is shown as 3.
                test.questions.forEachIndexed { index, question ->
                    val selected = state.answers[question.id].orEmpty()
                    QuestionCard(
                        number = index + 1,
                        question = question,
                        selected = selected,
                        onSelect = { optionId ->
                            viewModel.select(question.id, optionId, question.multiple)
                        },
                    )
                }
            }
            else -> TestOutcome(state, viewModel::retake)
        }
    }
}

@Composable
private fun QuestionCard(
    number: Int,
    question: AppropriatenessQuestionDto,
    selected: Set<String>,
    onSelect: (String) -> Unit,
) {
    val colors = TxTheme.colors
    // Modifier order shapes the card. The outer padding comes before clip and background, so the
    // gap stays outside the rounded surface. The vertical padding comes after background, so it
    // sits inside the card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = TxSpace.gutter, end = TxSpace.gutter, top = TxSpace.s5)
            .clip(RoundedCornerShape(TxRadius.l))
            .background(colors.surface1)
            .padding(vertical = TxSpace.s4),
    ) {
        Text(
            text = stringResource(R.string.profile_test_question, number, question.text),
            modifier = Modifier.padding(horizontal = TxSpace.gutter),
            color = colors.textPrimary,
            style = TxType.titleS,
        )
        if (question.multiple) {
            Text(
                text = stringResource(R.string.profile_test_multiple),
                modifier = Modifier.padding(horizontal = TxSpace.gutter),
                color = colors.textTertiary,
                style = TxType.bodyS,
            )
        }
        question.options.forEach { option ->
            val isSelected = option.id in selected
            // Multiple-choice questions use toggle semantics with a Checkbox role, and
            // single-choice questions use selection semantics with a RadioButton role. Both only
            // report the option id, and the view model's select decides how the stored set
            // changes, using the multiple flag.
            val selectableModifier = if (question.multiple) {
                Modifier.toggleable(
                    value = isSelected,
                    role = Role.Checkbox,
                    onValueChange = { onSelect(option.id) },
                )
            } else {
                Modifier.selectable(
                    selected = isSelected,
                    role = Role.RadioButton,
                    onClick = { onSelect(option.id) },
                )
            }
            // The whole row is the click target and is at least the minimum touch height, so
            // tapping the label selects the option too.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = TxSize.minTouchTarget)
                    .then(selectableModifier)
                    .padding(horizontal = TxSpace.s4),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (question.multiple) {
                    // A null callback makes the checkbox purely visual, so the row remains the
                    // only click target and the only source of accessibility semantics.
                    Checkbox(
                        checked = isSelected,
                        onCheckedChange = null,
                        colors = CheckboxDefaults.colors(colors.primary, colors.stroke2),
                    )
                } else {
                    // The radio button is display-only for the same reason, leaving click handling
                    // to the row's selectable modifier.
                    RadioButton(
                        selected = isSelected,
                        onClick = null,
                        colors = RadioButtonDefaults.colors(colors.primary, colors.stroke2),
                    )
                }
                Text(
                    text = option.text,
                    modifier = Modifier.padding(start = TxSpace.s4),
                    color = colors.textPrimary,
                    style = TxType.bodyM,
                )
            }
        }
    }
}

@Composable
private fun TestOutcome(state: AppropriatenessUiState, onRetake: () -> Unit) {
    val result = state.result
    val summary = state.summary
    // A fresh result wins over the stored summary, and with neither available the outcome counts
    // as failed. For example, if result is null and summary.passed is true, the pass card is
    // shown.
    val passed = result?.passed ?: summary?.passed ?: false
    val canRetakeAt = result?.canRetakeAt ?: summary?.canRetakeAt

    Column(modifier = Modifier.padding(horizontal = TxSpace.gutter)) {
        if (passed) {
            InfoCard(
                title = stringResource(R.string.profile_test_passed_title),
                text = result?.message ?: stringResource(R.string.profile_test_passed_body),
                tone = InfoTone.SUCCESS,
            )
        } else {
            InfoCard(
                title = stringResource(R.string.profile_test_failed_title),
                text = result?.message ?: stringResource(R.string.profile_test_failed_body),
                tone = InfoTone.WARNING,
            )
            // The risk warning appears only on a failed outcome that still awaits acknowledgement.
            // It pairs with the acknowledge action chosen in the screen.
            if (state.needsAcknowledgement) {
                Text(
                    text = stringResource(R.string.profile_test_risk_warning),
                    modifier = Modifier.padding(top = TxSpace.s5),
                    color = TxTheme.colors.textPrimary,
                    style = TxType.bodyM,
                )
            }
        }
        // The score needs a fresh result, so an outcome rebuilt from the summary alone shows no
        // score line.
        if (result != null) {
            Text(
                text = stringResource(R.string.profile_test_score, result.score, result.maxScore),
                modifier = Modifier.padding(top = TxSpace.s4),
                color = TxTheme.colors.textTertiary,
                style = TxType.bodyS,
            )
        }
        when {
            // The branches are exclusive. A retake time still in the future is shown as text and
            // hides the retake button. Once that time is past, this branch is skipped.
            canRetakeAt != null && !ProfileFormat.isPast(canRetakeAt) -> Text(
                text = stringResource(R.string.profile_test_retake_at, ProfileFormat.dateTime(canRetakeAt)),
                modifier = Modifier.padding(top = TxSpace.s3),
                color = TxTheme.colors.textTertiary,
                style = TxType.bodyS,
            )
            // Retake is offered only for a failed outcome without a fresh result. For example, if
            // summary.passed is false, result is null and canRetakeAt has passed, the button
            // appears; a failed fresh result shows nothing here.
            !passed && result == null -> TxButton(
                text = stringResource(R.string.profile_test_retake),
                onClick = onRetake,
                variant = TxButtonVariant.TEXT,
                modifier = Modifier.padding(top = TxSpace.s3),
            )
        }
    }
}
