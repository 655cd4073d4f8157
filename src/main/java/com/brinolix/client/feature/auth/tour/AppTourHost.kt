/*
 * Wraps the app's content with a guided tour. Its coach-mark registry is made available to the
 * content through LocalCoachMarkRegistry, and its overlays follow a caller-owned TourState. In the
 * OFFER phase it shows a sheet that starts or skips the tour. In the RUNNING phase it draws the
 * current step's coach mark and reports progress through onNext with the total step count.
 * Skipping a running tour first asks for confirmation through a dialog whose open flag lives here,
 * not in TourState.
 */
package com.brinolix.client.feature.auth.tour

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.component.CoachMark
import com.brinolix.client.core.designsystem.component.CoachMarkOverlay
import com.brinolix.client.core.designsystem.component.CoachMarkRegistry
import com.brinolix.client.core.designsystem.component.LocalCoachMarkRegistry
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.auth.R

/**
 * Wraps the main shell: provides the [CoachMarkRegistry] and draws the running tour overlay,
 * the tour offer sheet and the end-tour confirmation.
 */
@Composable
fun AppTourHost(
    state: TourState,
    showTour: Boolean,
    onStart: () -> Unit,
    onNext: (totalSteps: Int) -> Unit,
    onFinish: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Remembered so the content and the overlay share one registry instance across recompositions.
    val registry = remember { CoachMarkRegistry() }
    // Built every composition because titles and bodies come from stringResource. Its size is what
    // onNext reports as the total.
    val steps = tourSteps()
    // rememberSaveable keeps an open end-tour dialog open across activity recreation.
    var confirmEnd by rememberSaveable { mutableStateOf(false) }
    // The tour is drawn only when the caller allows it and the phase is RUNNING. showTour set to
    // false hides every tour overlay without changing state.
    val running = showTour && state.phase == TourPhase.RUNNING
    CompositionLocalProvider(LocalCoachMarkRegistry provides registry) {
        Box(modifier.fillMaxSize()) {
            content()
            if (running) {
                // Clamps a stale or overshooting step. For example, step 7 with 5 steps shows
                // index 4, and step -1 shows index 0.
                val index = state.step.coerceIn(0, steps.lastIndex)
                val mark = steps[index]
                // stepNumber is one-based for display. Skip does not end the tour here; it only
                // raises the confirmation flag.
                CoachMarkOverlay(
                    mark = mark,
                    stepNumber = index + 1,
                    stepCount = steps.size,
                    onNext = remember(onNext, steps) { { onNext(steps.size) } },
                    onClose = remember { { confirmEnd = true } },
                )
            }
        }
        // Sits outside the Box so the sheet is not layered under the tour overlay. Dismissing the
        // sheet counts as skipping and calls onFinish.
        if (showTour && state.phase == TourPhase.OFFER) {
            TourOfferSheet(onStart = onStart, onSkip = onFinish)
        }
        // The dialog requires both a running tour and the flag.
        if (running && confirmEnd) {
            // onEnd clears the flag before calling onFinish, so the dialog closes whatever the
            // caller does.
            EndTourDialog(
                onEnd = remember(confirmEnd, onFinish) {
                    { confirmEnd = false; onFinish() }
                },
                onContinue = remember { { confirmEnd = false } },
            )
        }
    }
}

@Composable
private fun TourOfferSheet(onStart: () -> Unit, onSkip: () -> Unit) {
    // Swiping or tapping away the sheet takes the same path as the skip button.
    TxBottomSheet(
        onDismiss = onSkip,
        title = stringResource(R.string.auth_tour_offer_title, TxTheme.brandName),
    ) {
        Text(
            stringResource(R.string.auth_shell_tour_offer_body),
            color = TxTheme.colors.textSecondary,
            style = TxType.bodyM,
        )
        TxButton(
            text = stringResource(R.string.auth_tour_offer_start),
            onClick = onStart,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = TxSpace.s7),
        )
        TxButton(
            text = stringResource(R.string.auth_tour_offer_skip),
            onClick = onSkip,
            variant = TxButtonVariant.TEXT,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = TxSpace.s3),
        )
    }
}

@Composable
private fun EndTourDialog(onEnd: () -> Unit, onContinue: () -> Unit) {
    // Tapping outside or pressing back continues the tour rather than ending it.
    AlertDialog(
        onDismissRequest = onContinue,
        confirmButton = { TextButton(onClick = onEnd) { Text(stringResource(R.string.auth_tour_skip_quit)) } },
        dismissButton = { TextButton(onClick = onContinue) { Text(stringResource(R.string.auth_tour_skip_continue)) } },
        title = { Text(stringResource(R.string.auth_tour_skip_title)) },
        text = { Text(stringResource(R.string.auth_tour_skip_body)) },
        containerColor = TxTheme.colors.surface2,
    )
}

@Composable
private fun tourSteps(): List<CoachMark> {
    val brand = TxTheme.brandName
    // Steps marked brandTitle format their title with the theme's brand name. Other titles are
    // read as plain strings.
    return ProTour.steps.map { step ->
        CoachMark(
            targetId = step.target,
            title = if (step.brandTitle) stringResource(step.title, brand) else stringResource(step.title),
            body = stringResource(step.body),
        )
    }
}
